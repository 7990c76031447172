package com.bradalio.radio.ui;

import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

/**
 * Static field setters for SelectGenresActivity. Each writes its argument into the field named in
 * its own name.
 */
public final class SelectGenresActivityInjector {
  public static void injectGenreStore(SelectGenresActivity instance,
      GenreFilter genreStore) {
    instance.genreStore = genreStore;
  }

  public static void injectNavigator(SelectGenresActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectStationRepository(SelectGenresActivity instance,
      StationRepository stationRepository) {
    instance.stationRepository = stationRepository;
  }
}
