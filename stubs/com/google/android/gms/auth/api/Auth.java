// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth is not served): the Google
// sign-in API key and its entry points. The sign-in intent is the account picker's part: it asks
// for the options the client was built with, and the picker answers with the picked account
// (or a failure status) in the result intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getOptions(GOOGLE_SIGN_IN_API);
            Intent intent = new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
            if (options != null) {
                intent.putExtra("serverClientId", options.getServerClientId());
                intent.putExtra("requestEmail", options.isEmailRequested());
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || (!data.hasExtra(EXTRA_SIGN_IN_ACCOUNT) && !data.hasExtra(EXTRA_SIGN_IN_STATUS))) {
                return null;
            }
            GoogleSignInAccount account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
            Status status = account != null ? Status.RESULT_SUCCESS
                    : (Status) data.getParcelableExtra(EXTRA_SIGN_IN_STATUS);
            return new GoogleSignInResult(account, status);
        }
    };

    private Auth() {
    }
}
