package com.bradalio.radio.ui;

import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

/**
 * Static field setters for SelectGenresActivity. Each writes its argument into the field named in
 * its body, regardless of the parameter name.
 */
public final class SelectGenresActivityInjector {
  public static void injectCategoryRepository(SelectGenresActivity instance,
      GenreFilter categoryRepository) {
    instance.genreStore = categoryRepository;
  }

  public static void injectEventBusForGenres(SelectGenresActivity instance, Navigator eventBus) {
    instance.navigator = eventBus;
  }

  public static void injectGenreRepository(SelectGenresActivity instance,
      StationRepository genreRepository) {
    instance.tracker = genreRepository;
  }
}
