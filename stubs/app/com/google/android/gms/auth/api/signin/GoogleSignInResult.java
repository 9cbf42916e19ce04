package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * STAND-IN for Google Play services' sign-in result: the account, when the status is a success.
 */
public class GoogleSignInResult {
    private GoogleSignInAccount m_account;
    private Status m_status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        m_account = account;
        m_status = status;
    }

    public Status getStatus() {
        return m_status;
    }

    public boolean isSuccess() {
        return m_status.getStatusCode() == Status.SUCCESS;
    }

    public GoogleSignInAccount getSignInAccount() {
        return m_account;
    }
}
