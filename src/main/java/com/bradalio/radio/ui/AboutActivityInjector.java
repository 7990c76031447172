package com.bradalio.radio.ui;

import c.b_2;

import com.bradalio.radio.util.Navigator;

/**
 * Sets the navigator, which navigateToList calls without a null check.
 */
public final class AboutActivityInjector implements b_2<AboutActivity> {
  public static void setPlayerController(AboutActivity target, Navigator value) {
    target.playerController = value;
  }
}
