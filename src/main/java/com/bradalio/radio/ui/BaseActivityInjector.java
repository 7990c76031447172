/*
 * Static setters that write each dependency straight into BaseActivity's package-private fields;
 * the method names do not follow the field names, e.g. injectPlayerController sets navigator and
 * injectStationSource sets musicProvider.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;

/**
 * Sets the BaseActivity fields for DaggerRadioComponent.
 */
public final class BaseActivityInjector {
  public static void injectGenreFilter(BaseActivity target, GenreFilter value) {
    target.genreFilter = value;
  }

  public static void injectPlayerController(BaseActivity target, Navigator value) {
    target.navigator = value;
  }

  public static void injectCloudSync(BaseActivity target, CloudSync value) {
    target.cloudSync = value;
  }

  public static void injectStationSource(BaseActivity target, MusicProvider value) {
    target.musicProvider = value;
  }

  public static void injectRecordManager(BaseActivity target, RecordManager value) {
    target.recordManager = value;
  }
}
