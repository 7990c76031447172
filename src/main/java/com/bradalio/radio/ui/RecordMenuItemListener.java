/*
 * Handles clicks in the record popup that PlaybackControlsFragment.showRecordMenu builds. Rename
 * opens an EditRecordDialog carrying the local record for the fragment's currentMediaId, but only
 * when the host is a ListRadioActivity. Delete and delete-all each show a confirmation
 * AlertDialog. Its positive button gets a DeleteClickListener or a DeleteAllClickListener holding
 * the media controller, and its cancel button gets a NoOpClickListener. Without a media
 * controller, every item is reported as handled and nothing happens.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.bradalio.radio.R;
import com.bradalio.radio.record.RecordRadiostationItem;

class RecordMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PlaybackControlsFragment fragment;

    RecordMenuItemListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        MediaControllerCompat mediaController =
                MediaControllerCompat.getMediaController(fragment.getActivity());
        // Returning true consumes the click even though no action runs.
        if (mediaController == null) return true;

        Activity activity = fragment.getActivity();
        RecordRadiostationItem recordItem;
        switch (item.getItemId()) {
            case R.id.id_rename:
                // null when currentMediaId names no local record; rename then does nothing but
                // still returns true.
                recordItem = fragment.musicProvider.getLocalRecord(fragment.currentMediaId);
                if (recordItem != null) {
                    if (activity instanceof ListRadioActivity) {
                        EditRecordDialog dialog = new EditRecordDialog();
                        Bundle bundle = new Bundle();

                        bundle.putSerializable("RecordRadiostationItem", recordItem);

                        dialog.setArguments(bundle);
                        EditRecordDialog.show((ListRadioActivity) activity, dialog);
                    }
                }
                return true;
            case R.id.id_delete:
                // delete selected source
                CharSequence textDelete = fragment.getResources().getText(R.string.str_delete);
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
                deleteDialog.setTitle(fragment.getResources().getText(R.string.str_delete_title));
                // One string serves as both the button label and the prompt, which is that label
                // followed by "?".
                deleteDialog.setMessage(textDelete + "?");
                deleteDialog.setPositiveButton(textDelete,
                        new DeleteClickListener(this, mediaController));

                deleteDialog.setNegativeButton(fragment.getResources().getText(R.string.str_cancel),
                        new NoOpClickListener(this));
                deleteDialog.show();

                return true;
            case R.id.id_delete_all:
                // delete all sources
                CharSequence textDeleteAll = fragment.getResources().getText(R.string.str_delete);
                AlertDialog.Builder deleteAllDialog = new AlertDialog.Builder(activity);
                deleteAllDialog.setTitle(fragment.getResources().getText(R.string.str_deleteall_title));
                deleteAllDialog.setMessage(textDeleteAll + "?");
                // The controller is captured now, so the later confirmation stops playback through
                // this same controller.
                deleteAllDialog.setPositiveButton(textDeleteAll,
                        new DeleteAllClickListener(this, mediaController));
                deleteAllDialog.setNegativeButton(fragment.getResources().getText(R.string.str_cancel),
                        new NoOpClickListener(this));
                deleteAllDialog.show();

                return true;
        }

        // Item ids other than the three above return false, leaving the click unhandled.
        return false;
    }
}
