/*
 * Static setters that write a MusicProvider, a Navigator and a RecordManager straight into
 * FullScreenPlayerActivity fields, with no checks; they must run before the activity reads those
 * fields.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;

public final class FullScreenPlayerActivityInjector {
  public static void injectStationManager(FullScreenPlayerActivity instance,
      MusicProvider stationManager) {
    instance.stationManager = stationManager;
  }

  public static void injectNavigator(FullScreenPlayerActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectRecordManager(FullScreenPlayerActivity instance,
      RecordManager recordManager) {
    instance.recordManager = recordManager;
  }
}
