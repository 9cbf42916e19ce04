package com.google.android.gms.auth;

import android.content.Intent;

/**
 * STAND-IN for the authentication failure that the user can resolve through an intent.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        m_intent = intent;
    }

    public Intent getIntent() {
        return m_intent;
    }
}
