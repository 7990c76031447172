/*
 * Shows a dialog for renaming a recorded station. The record arrives as a serializable argument
 * under the key "RecordRadiostationItem". Its comment fills the description text and its name
 * fills the input field. The static show helper attaches the hosting activity before the fragment
 * is shown, and onAttach attaches it again whenever the context is a ListRadioActivity. The save
 * button goes to RecordSaveClickListener, which reads recordItem, nameInput and the attached
 * activity from this fragment.
 */
package com.bradalio.radio.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.record.RecordRadiostationItem;

import java.lang.ref.WeakReference;

public class EditRecordDialog extends DialogFragment {
    private static final String TAG = Logger.makeLogTag(EditRecordDialog.class);

    /**
     * Held weakly, so it does not keep the activity alive; getListRadioActivity returns null once
     * the activity has been collected.
     */
    WeakReference<ListRadioActivity> activityRef;
    Dialog dialog;
    RecordRadiostationItem recordItem;
    EditText nameInput;

    public static void show(ListRadioActivity activity, EditRecordDialog dialog) {
        dialog.attachActivity(activity);
        dialog.show(activity.getSupportFragmentManager(), "FixedRecordDialog");
    }

    public void attachActivity(ListRadioActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public ListRadioActivity getListRadioActivity() {
        return activityRef.get();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment recreated by the system gets its activity here, since otherwise only show
        // calls attachActivity.
        if(context instanceof ListRadioActivity) {
            this.attachActivity((ListRadioActivity)context);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle args = this.getArguments();
        if(args != null) {
            recordItem = (RecordRadiostationItem) args.getSerializable("RecordRadiostationItem");
        }
        // Without a record, no dialog is built and the dialog field is returned as it stands.
        if (recordItem != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.RadioAlertDialogStyle);

            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            // Pass null as the parent view because its going in the dialog layout
            View v = inflater.inflate(R.layout.edit_record_item, null);
            ImageView closeButton = (ImageView) v.findViewById(R.id.closeButtonFixedRecordDlg);
            if (closeButton != null) {
                // The close icon only dismisses; saving happens only through the positive button.
                closeButton.setOnClickListener(view -> dismiss());
            }
            // The positive button hands this fragment to RecordSaveClickListener, which writes the
            // edited name back into recordItem.
            builder.setView(v)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_save_1, new RecordSaveClickListener(this));

            dialog = builder.create();

            TextView description = (TextView) v.findViewById(R.id.description);

            if (recordItem != null) {
                String desc = "";
                // A record without an item shows an empty description.
                if (recordItem.getItem() != null) {
                    desc = recordItem.getItem().getComment();
                }

                description.setText(desc);
                nameInput = (EditText) v.findViewById(R.id.editTextNameRecord);
                // The name also stays empty when the record has no item.
                if (recordItem.getItem() != null) {
                    nameInput.setText(recordItem.getItem().getName());
                }
            }

         }

        return dialog;
    }
}
