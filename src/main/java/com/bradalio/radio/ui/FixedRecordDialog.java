/*
 * Shows a prompt where the user either deletes a recording or stops it and keeps it, using the
 * RecordManager that the app component injects in the constructor. onCreateDialog takes the record
 * from the field or, after the system recreates the fragment, from the arguments. It then fills in
 * the station name and start time and wires the buttons. onStart widens the window to 90% of the
 * screen width.
 */
package com.bradalio.radio.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Asks what to do with the recording passed to setRecord: cancel deletes it, save stops it.
 * setRecord must be called before the dialog is shown. It also keeps the record in the arguments,
 * where a dialog that the system recreates finds it.
 */
public class FixedRecordDialog extends DialogFragment {

    MusicProvider musicProvider;
    Dialog dialog;
    RecordManager recordManager;
    RecordRadiostationItem record = null;

    /**
     * Injection runs in the constructor, so the application component must exist before any
     * instance is built, including one the system recreates.
     */
    public FixedRecordDialog() {
        super();
        RadioApplication.getAppComponent().injectFixedRecordDialog(this);
    }

    public static void showDialog(FragmentManager manager, FixedRecordDialog dialog) {
        dialog.show(manager, "FixedRecordDialog");
    }

    public void setRecord(RecordRadiostationItem record) {
        this.record = record;
        Bundle args = new Bundle();
        args.putSerializable("RecordRadiostationItem", record);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is empty after the system recreates the fragment through the no-argument
        // constructor, and the serialized copy in the arguments restores it. A record must be
        // present by this point, because the station name is read from it below.
        if (record == null && getArguments() != null) {
            record = (RecordRadiostationItem) getArguments().getSerializable("RecordRadiostationItem");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.RadioAlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.ask_fix_record, null);

        ImageView image = view.findViewById(R.id.closeButtonFixedRecordDlg);
        // The close icon only dismisses, so the recording is neither deleted nor stopped; the null
        // check covers a layout without that icon.
        if (image != null)
            image.setOnClickListener(v -> dismiss());

        // Both buttons hand the same record to the manager; AlertDialog closes itself after either
        // button is clicked.
        builder.setView(view)
                // Add action buttons
                .setCancelable(false)
                .setNegativeButton(R.string.str_cancel, (DialogInterface dialog, int id) -> {
                    recordManager.deleteRecord(record, true);
                })
                .setPositiveButton(R.string.str_save, (DialogInterface dialog, int id) -> {
                    recordManager.stopRecord(record);
                });

        // The text views belong to the inflated view that the dialog shows, so filling them after
        // create still shows on screen.
        dialog = builder.create();

        TextView textViewNameStation = view.findViewById(R.id.textViewNameStation);
        TextView textViewStartDate = view.findViewById(R.id.textViewStartDate);

        textViewNameStation.setText(record.getItem().getName());

        // The pattern gives a 24-hour year-month-day hour:minute stamp in the default locale.
        // getStartRecord must return a Date or a Number of epoch milliseconds, the types
        // SimpleDateFormat.format accepts.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String time = dateFormat.format(record.getStartRecord());

        textViewStartDate.setText(time);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {

            // getDialog is null when the fragment has no dialog, and then the window is left as it
            // is.
            Dialog dialog = getDialog();
            if (dialog == null)
                return;

            int width = RadioApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            // Example: a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972 pixels; the cast
            // drops any fraction.
            int dialogWindowWidth = (int) (width * 0.9);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps gravity, flags and the rest, so only
            // width and height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = dialogWindowWidth;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
