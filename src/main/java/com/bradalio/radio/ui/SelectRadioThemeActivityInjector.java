/*
 * Static setter writing a Navigator into the activity's helper field.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.util.Navigator;

public final class SelectRadioThemeActivityInjector {
  public static void injectThemeHelper(SelectRadioThemeActivity instance, Navigator themeHelper) {
    instance.helper = themeHelper;
  }
}
