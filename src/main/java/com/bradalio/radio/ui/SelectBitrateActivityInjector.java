package com.bradalio.radio.ui;

import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

/**
 * Static setters that write collaborators into the activity's fields. Each sets the field named in
 * its body, whatever its parameter is called.
 */
public final class SelectBitrateActivityInjector {
  public static void injectPreferences(SelectBitrateActivity instance, BitrateFilter preferences) {
    instance.bitrateRepository = preferences;
  }

  public static void injectNetworkTool(SelectBitrateActivity instance, Navigator networkTool) {
    instance.navigator = networkTool;
  }

  public static void injectMediaManager(SelectBitrateActivity instance,
      StationRepository mediaManager) {
    instance.settings = mediaManager;
  }
}
