/*
 * Signs the user in with a Google account and then into Firebase with that account's ID token. A
 * tap on the sign-in button disables it, shows the progress bar and launches the Google sign-in
 * intent with request code 9001. On a successful result, firebaseAuthWithGoogle builds a
 * credential, starts AuthCheckThread as a watchdog and calls signInWithCredential with a
 * SignInCompleteListener. The watchdog polls the shared loginPending flag once a second; if it is
 * not true within 100 seconds, it shows a failure toast and goes to ListRadioActivity.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.util.Logger;

import javax.inject.Inject;

/**
 * Вход в приложение.
 */
public class SignInActivity
        extends AppCompatActivity
        implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    private SignInButton signInButton;

    /**
     * Shared between the UI thread and AuthCheckThread; reset to false when a watchdog is built,
     * and the watchdog stops once it reads true.
     */
    private volatile boolean loginPending = false;
    private GoogleApiClient apiClient;
    private FirebaseAuth firebaseAuth;

    /**
     * Its visibility also serves as the guard in startSignIn against launching sign-in twice.
     */
    ProgressBar progressBar;

    /**
     * Репозиторий доступа к авторизации в облаке.
     */
    @Inject
    CloudSync authRepository;

    @Inject
    FavoritesManager favoritesStore;

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCheckThread checkThread;

        Log.d("SignInActivity", "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        // Started before the Firebase call so the 100-second limit covers the whole request. The
        // constructor runs on this thread and resets the flag first.
        checkThread = new AuthCheckThread();
        checkThread.start();

        SignInCompleteListener loginListener = new SignInCompleteListener(this);

        // Registering with the activity ties the listener to the activity's lifecycle, and the
        // result is delivered on the main thread.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, loginListener);
    }

    private void startSignIn() {

        // A visible progress bar means a sign-in is already running.
        if(progressBar.getVisibility() == View.VISIBLE){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Код запроса входа через Google.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // 9001 must match the request code checked in onActivityResult.
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Finishing removes the sign-in screen so back does not return to it.
     */
    final void goToList(){
        startActivity(new Intent(this, ListRadioActivity.class));
        finish();
    }

    /**
     * Called by the auto-managed GoogleApiClient when it cannot connect.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Произошла ошибка.
        Logger.info("SignInActivity", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Synchronized together with isLoginPending so reads and writes from the two threads are
     * ordered.
     */
    public synchronized void setLoginPending(boolean loginPending){
        this.loginPending = loginPending;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the sign-in Intent.
        if (requestCode == 9001) {

            // Only results for request code 9001 reach here; a failed result is logged and nothing
            // else happens.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase.
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed
                Logger.warning("SignInActivity", "Google Sign In failed.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){

            case R.id.sign_in_button: {
                // При нажатии кнопки входим через Google.
                signInButton.setEnabled(false);
                startSignIn();
                break;
            }

            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int themeIndex = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);

        // Must come before super.onCreate to style the inflated layout.
        setTheme(themeIndex);

        GoogleSignInOptions gso;

        super.onCreate(savedInstanceState);
        // Injection must precede the getAuth call at the end of onCreate.
        RadioApplication.getAppComponent().injectSignIn(this);
        setContentView(R.layout.activity_sign_in);

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBarSignIn);

        signInButton.setOnClickListener(this);

        // Configure sign-in
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects the client in onStart, disconnects it in onStop, and reports
        // unresolved failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = authRepository.getAuth();
    }

    public synchronized boolean isLoginPending(){
        return loginPending;
    }

    private class AuthCheckThread
            extends Thread {

        private long startTime;

        AuthCheckThread(){
            setLoginPending(false);
        }

        /**
         * Elapsed time is checked before each one-second sleep, so the timeout fires on roughly
         * the 101st pass, at about 100 seconds. The flag is checked after each sleep, so a success
         * is seen within about a second. An interrupted sleep is logged and the loop goes on.
         */
        private void waitForLogin() {
            startTime = System.currentTimeMillis();

            do{
                // Ожидание входа не дольше 100 секунд.
                if((System.currentTimeMillis() - startTime) > 100000L){
                    Log.e("SignInActivity", "ThreadCheckFirebaseLogin Firebase login - :(");

                    // The toast and navigation must run on the UI thread, not on this background
                    // thread.
                    runOnUiThread(() -> {
                        Toast.makeText(SignInActivity.this, "Authentication failed.",
                                Toast.LENGTH_SHORT).show();
                        goToList();
                    });

                    break;
                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    Log.e("SignInActivity", e.getMessage());
                }
            } while(isLoginPending() == false);

            // Logged on both exits: timeout and success.
            Log.e("SignInActivity", "ThreadCheckFirebaseLogin exit");
        }

        @Override
        public void run() {
            waitForLogin();
        }
    }
}
