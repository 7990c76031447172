/*
 * Static setter writing a Navigator into the activity's helper field.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.util.Navigator;

public final class SelectThemeActivityInjector {
  public static void injectHelper(SelectThemeActivity instance, Navigator helper) {
    instance.helper = helper;
  }
}
