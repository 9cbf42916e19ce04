package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * STAND-IN for Google Play services' client. There is no Play services app to connect to, so the
 * client holds nothing; sign-in goes through the intent of GoogleSignInApi.
 */
public class GoogleApiClient {
    public interface OnConnectionFailedListener {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
