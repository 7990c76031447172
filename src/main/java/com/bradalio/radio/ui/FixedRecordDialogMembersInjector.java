/*
 * Static setters write the injected MusicProvider and RecordManager straight into
 * FixedRecordDialog's fields, so those fields must stay visible inside this package.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;

public final class FixedRecordDialogMembersInjector {
  public static void injectMusicProvider(FixedRecordDialog instance, MusicProvider musicProvider) {
    instance.musicProvider = musicProvider;
  }

  public static void injectRecordManager(FixedRecordDialog instance, RecordManager recordManager) {
    instance.recordManager = recordManager;
  }
}
