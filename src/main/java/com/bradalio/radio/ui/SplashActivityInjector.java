package com.bradalio.radio.ui;

import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;

/**
 * Three static setters. Each stores its argument in the splash activity field named in its body,
 * not the field its parameter name suggests.
 */
public final class SplashActivityInjector {
  public static void injectSplashLoader(SplashActivity instance, FavoritesManager favoritesStore) {
    instance.favoritesStore = favoritesStore;
  }

  public static void injectSplashCategories(SplashActivity instance, GenreFilter stationStore) {
    instance.stationStore = stationStore;
  }

  public static void injectSplashThemeSettings(SplashActivity instance,
      LanguageFilter playlistStore) {
    instance.playlistStore = playlistStore;
  }
}
