/*
 * Positive button of the delete dialog: stops playback through the media controller first, then
 * asks the fragment's MusicProvider to remove the track under the fragment's currentMediaId. Both
 * the fragment and the id are read at click time, not when the listener is built.
 */
package com.bradalio.radio.ui;

import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat;

/**
 * Positive button of the "delete" confirmation dialog: stops playback and deletes the current record.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {
    final RecordMenuItemListener menuHandler;
    final MediaControllerCompat mediaController;

    DeleteClickListener(RecordMenuItemListener recordMenuItemListener, MediaControllerCompat mc) {
        this.menuHandler = recordMenuItemListener;
        this.mediaController = mc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mediaController.getTransportControls().stop();
        menuHandler.fragment.musicProvider.removeTrack(menuHandler.fragment.currentMediaId);
    }
}
