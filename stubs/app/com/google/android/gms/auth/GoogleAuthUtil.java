package com.google.android.gms.auth;

import android.content.Context;

/**
 * STAND-IN for Google Play services' OAuth token source, as google-api-client-android's
 * GoogleAccountCredential calls it. It hands out a token made for the account and scope; the
 * stand-in Calendar API server takes any bearer token.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        return "standin." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    public static void invalidateToken(Context context, String token) {
    }
}
