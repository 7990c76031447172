/*
 * Assigns the station source, navigator and record manager into a StationListFragment's
 * package-visible fields. The fragment's lifecycle and click handling read these fields after
 * onCreateView.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;

public final class StationListFragmentInjector {
  public static void setStationSource(StationListFragment target, MusicProvider value) {
    target.stationSource = value;
  }

  public static void setNavigator(StationListFragment target, Navigator value) {
    target.navigator = value;
  }

  public static void setRecordManager(StationListFragment target, RecordManager value) {
    target.recordManager = value;
  }
}
