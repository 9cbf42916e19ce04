package com.google.android.gms.auth;

/**
 * STAND-IN for Google Play services' authentication failure.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
