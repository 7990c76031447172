package com.bradalio.radio.ui;

import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.FavoritesManager;

/**
 * Writes the favorites manager and cloud sync into the sign-in activity's fields.
 */
public final class SignInActivityInjector {
  public static void injectSignInLoader(SignInActivity instance, FavoritesManager loginSettings) {
    instance.loginSettings = loginSettings;
  }

  public static void injectAuthHelperForSignIn(SignInActivity instance,
      CloudSync authRepository) {
    instance.authRepository = authRepository;
  }
}
