/*
 * Assigns the given Navigator to the target activity's package-visible navigator field.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.util.Navigator;

public final class AboutActivityInjector {
  public static void setPlayerController(AboutActivity target, Navigator value) {
    target.navigator = value;
  }
}
