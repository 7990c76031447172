// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth is not served):
// makes a credential from a Google account's id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
