/*
 * Positive-button handler of the delete-all confirmation built by RecordMenuItemListener. It stops
 * playback through the media controller, then reloads the fragment's music provider. If the
 * fragment's host is a ListRadioActivity, it refreshes that activity's list.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat;

class DeleteAllClickListener implements DialogInterface.OnClickListener {
    final RecordMenuItemListener menuHandler;
    final MediaControllerCompat mediaController;

    DeleteAllClickListener(RecordMenuItemListener recordMenuItemListener, MediaControllerCompat mc) {
        this.menuHandler = recordMenuItemListener;
        this.mediaController = mc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        mediaController.getTransportControls().stop();
        menuHandler.fragment.musicProvider.reload();

        Activity activity = menuHandler.fragment.getActivity();
        // Any other host activity gets no list refresh; only stop and reload take effect.
        if (activity instanceof ListRadioActivity) {
            ListRadioActivity activityRadio = (ListRadioActivity) activity;
            activityRadio.refreshList();
        }
    }
}
