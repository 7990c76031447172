package com.bradalio.radio.ui;

import c.b_2;

import com.bradalio.radio.util.Navigator;

public final class SelectThemeActivityInjector implements b_2<SelectThemeActivity> {
  /**
   * Only setter: stores the given Navigator in the activity's helper field.
   */
  public static void injectFormatter(SelectThemeActivity instance, Navigator formatter) {
    instance.helper = formatter;
  }
}
