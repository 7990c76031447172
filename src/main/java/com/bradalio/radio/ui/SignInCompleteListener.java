/*
 * Completion listener for the sign-in task. It marks login as pending whatever the outcome. On
 * failure it logs a warning and shows a short toast; on success it refreshes the user, saves the
 * profile, syncs favorites and moves on to the list.
 */
package com.bradalio.radio.ui;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.Logger;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {

    final SignInActivity activity;

    SignInCompleteListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        activity.setLoginPending(true);
        Logger.debug("SignInActivity", "signInWithCredential:onComplete:" + task.isSuccessful());

        if (!task.isSuccessful()) {
            Log.w("SignInActivity", "signInWithCredential", task.getException());
            Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
        } else {
            // The user is refreshed before the uid, user id and display name are read for the
            // saved profile.
            activity.authRepository.refreshUser();
            activity.authRepository.saveUserProfile(
                    activity.authRepository.getUid(),
                    activity.authRepository.getUserId(),
                    activity.authRepository.getDisplayName()
            );
            // Uses the application's base context rather than the activity.
            activity.favoritesStore.syncFavorites(RadioApplication.getInstance().getBaseContext());
            activity.goToList();
        }
    }
}
