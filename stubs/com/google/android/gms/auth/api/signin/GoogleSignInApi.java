// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth is not
// served): builds the account picker's intent and reads its answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    /** Extras of the picker's result intent, as Play services names them. */
    String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";
    String EXTRA_SIGN_IN_STATUS = "googleSignInStatus";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
