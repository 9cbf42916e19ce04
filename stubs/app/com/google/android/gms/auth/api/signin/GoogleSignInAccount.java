package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * STAND-IN for Google Play services' signed-in account.
 */
public class GoogleSignInAccount {
    private Account m_account;

    GoogleSignInAccount(Account account) {
        m_account = account;
    }

    public Account getAccount() {
        return m_account;
    }
}
