package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * STAND-IN for Google Play services' sign-in API. The sign-in intent names Play services' sign-in
 * screen; whoever answers it (a test, or the start command) puts the chosen account's name in the
 * result as AccountManager.KEY_ACCOUNT_NAME. An answer with a name signs in that Google account,
 * one without fails as cancelled.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(new Account(accountName, "com.google")),
                new Status(Status.SUCCESS));
    }
}
