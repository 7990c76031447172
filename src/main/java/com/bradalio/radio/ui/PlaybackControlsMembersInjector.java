package com.bradalio.radio.ui;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;

/**
 * Field setters for PlaybackControlsFragment. The Navigator goes into the fragment's navigator
 * field, which PlayPauseClickListener calls onPlayPausePressed on.
 */
public final class PlaybackControlsMembersInjector {
  public static void injectSource(PlaybackControlsFragment instance, MusicProvider source) {
    instance.musicProvider = source;
  }
  
  public static void injectNavigator(PlaybackControlsFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
  public static void injectRecordManager(PlaybackControlsFragment instance, RecordManager recordManager) {
    instance.recordManager = recordManager;
  }
}
