package com.bradalio.radio.ui;

import android.content.DialogInterface;

/**
 * Save button handler: copies the typed name into the record item and passes the item to the
 * activity.
 */
class RecordSaveClickListener implements DialogInterface.OnClickListener {
    final EditRecordDialog dialog;

    RecordSaveClickListener(EditRecordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing is saved if the activity has been collected or no record with an item was loaded.
        if(dialog.getListRadioActivity() != null && dialog.recordItem != null && dialog.recordItem.getItem() != null) {
            dialog.recordItem.getItem().setName(dialog.nameInput.getText().toString());
            dialog.getListRadioActivity().saveRecord(dialog.recordItem);
        }
    }
}
