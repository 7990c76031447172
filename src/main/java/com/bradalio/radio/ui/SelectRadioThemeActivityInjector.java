package com.bradalio.radio.ui;

import c.b_2;

import com.bradalio.radio.util.Navigator;

public final class SelectRadioThemeActivityInjector implements b_2<SelectRadioThemeActivity> {
  /**
   * Only setter: stores the given Navigator in the activity's helper field.
   */
  public static void injectThemeHelper(SelectRadioThemeActivity instance, Navigator themeHelper) {
    instance.helper = themeHelper;
  }
}
