package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads' ad request; it carries nothing.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
