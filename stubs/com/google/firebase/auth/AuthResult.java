// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth is not served):
// the result of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
