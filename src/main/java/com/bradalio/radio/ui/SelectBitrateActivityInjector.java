package com.bradalio.radio.ui;

import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

/**
 * Static setters that write collaborators into the activity's fields. Each sets the field named in
 * its own name.
 */
public final class SelectBitrateActivityInjector {
  public static void injectBitrateRepository(SelectBitrateActivity instance, BitrateFilter bitrateRepository) {
    instance.bitrateRepository = bitrateRepository;
  }

  public static void injectNavigator(SelectBitrateActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectStationRepository(SelectBitrateActivity instance,
      StationRepository stationRepository) {
    instance.stationRepository = stationRepository;
  }
}
