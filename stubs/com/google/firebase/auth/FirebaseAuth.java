// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served).
// signInWithCredential reads the Google id token (a JWT: its payload's "sub", "email", "name" and
// "picture" claims) and keeps the signed-in user for the process until signOut. A token that is not
// a JWT with a "sub" claim fails the task, as an invalid credential does.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user;
        try {
            // Neither the token's signature nor its expiry is checked here and no server is
            // reached, while Firebase has its backend verify the credential before it signs the
            // user in.
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
            String sub = claims.getString("sub");
            user = new FirebaseUser(sub, claims.optString("email", null),
                    claims.optString("name", null), claims.optString("picture", null));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired.", e));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
