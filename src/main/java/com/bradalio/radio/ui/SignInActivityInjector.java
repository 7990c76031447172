/*
 * Static setters writing the favorites manager and the cloud sync into SignInActivity fields, with
 * no null checks.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.FavoritesManager;

public final class SignInActivityInjector {
  public static void injectFavoritesStore(SignInActivity instance, FavoritesManager favoritesStore) {
    instance.favoritesStore = favoritesStore;
  }

  public static void injectAuthRepository(SignInActivity instance,
      CloudSync authRepository) {
    instance.authRepository = authRepository;
  }
}
