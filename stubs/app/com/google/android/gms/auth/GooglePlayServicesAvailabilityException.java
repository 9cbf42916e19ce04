package com.google.android.gms.auth;

import android.content.Intent;

/**
 * STAND-IN for the authentication failure caused by a missing or outdated Play services app.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int m_connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        m_connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return m_connectionStatusCode;
    }
}
