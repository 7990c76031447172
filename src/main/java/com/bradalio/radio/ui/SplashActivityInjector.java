package com.bradalio.radio.ui;

import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;

/**
 * Three static setters. Each stores its argument in the splash activity field named in its body.
 */
public final class SplashActivityInjector {
  public static void injectFavoritesStore(SplashActivity instance, FavoritesManager favoritesStore) {
    instance.favoritesStore = favoritesStore;
  }

  public static void injectGenreStore(SplashActivity instance, GenreFilter genreStore) {
    instance.genreStore = genreStore;
  }

  public static void injectLanguageStore(SplashActivity instance,
      LanguageFilter languageStore) {
    instance.languageStore = languageStore;
  }
}
