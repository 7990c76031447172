/*
 * Each setter overwrites its field with no null check and must run before the activity uses that
 * collaborator.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.util.Navigator;

/**
 * Writes the language store and navigator into the activity.
 */
public final class SelectLanguagesActivityInjector {
  public static void injectLanguageStore(SelectLanguagesActivity instance,
      LanguageFilter languageStore) {
    instance.languageStore = languageStore;
  }

  public static void injectNavigator(SelectLanguagesActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
