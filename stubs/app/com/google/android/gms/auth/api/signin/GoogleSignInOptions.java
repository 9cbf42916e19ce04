package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for Google Play services' sign-in options; the stand-in sign-in asks for nothing more
 * than the account.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
