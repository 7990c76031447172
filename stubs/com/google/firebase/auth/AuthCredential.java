// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth is not served):
// the credential handed to FirebaseAuth.signInWithCredential; here it carries the Google id token.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }
}
