/*
 * Passes record manager notifications on to a playback controls fragment. Only UPDATE changes make
 * the fragment refresh its views. Every other change type, and every per-record success or error
 * report, is ignored.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;

/**
 * A {@link RecordManager.Callback} that refreshes the playback controls when
 * the {@link RecordManager} reports an update.
 */
class PlaybackControlsCallback implements RecordManager.Callback {

    final PlaybackControlsFragment fragment;

    PlaybackControlsCallback(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSortedWeight() {
        return 0;
    }

    @Override
    public void notifyDataSetChanged(TypeChange typeChange) {
        // Only an update redraws the controls, so other change types leave the fragment as it is.
        if (typeChange == TypeChange.UPDATE) {
            fragment.updateViews();
        }
    }

    @Override
    public void onSuccess(RecordRadiostationItem item) {

    }

    @Override
    public void onError(RecordRadiostationItem item, Throwable e) {

    }
}
