package com.bradalio.radio.ui;

import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.util.Navigator;

/**
 * Writes the language store and navigator into the activity. The parameter names differ from the
 * fields they set.
 */
public final class SelectLanguagesActivityInjector {
  public static void injectThemeSettings(SelectLanguagesActivity instance,
      LanguageFilter themeSettings) {
    instance.languageStore = themeSettings;
  }

  public static void injectTracker(SelectLanguagesActivity instance, Navigator tracker) {
    instance.navigator = tracker;
  }
}
