package com.bradalio.radio.ui;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;

/**
 * Each static method writes one dependency into a field of the given activity. Calling it again
 * replaces the earlier value.
 */
public final class FullScreenPlayerActivityInjector {
  public static void injectPlayerSettings(FullScreenPlayerActivity instance,
      MusicProvider playerSettings) {
    instance.stationManager = playerSettings;
  }

  public static void injectEventBus(FullScreenPlayerActivity instance, Navigator eventBus) {
    instance.navigator = eventBus;
  }

  public static void injectRecordManager(FullScreenPlayerActivity instance,
      RecordManager recordManager) {
    instance.recordManager = recordManager;
  }
}
