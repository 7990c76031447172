/*
 * Cancel handler for the delete and delete-all dialogs. onClick does nothing, so pressing the
 * button just lets the AlertDialog dismiss itself.
 */
package com.bradalio.radio.ui;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final RecordMenuItemListener menuHandler;

    NoOpClickListener(RecordMenuItemListener recordMenuItemListener) {
        this.menuHandler = recordMenuItemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
