/*
 * Handles a tap on a station row. While the row's record icon is visible, the tap opens a dialog
 * for that station's active recording. Otherwise it forwards the adapter position to the list
 * fragment's onItemClick. The holder keeps the provider and fragment behind references whose get()
 * can return null, so each path reads and checks them again before use.
 */
package com.bradalio.radio.ui;

import android.view.View;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.CategoryPath;

class StationClickListener implements View.OnClickListener {
    final MediaItemViewHolder stationHolder;

        StationClickListener(MediaItemViewHolder stationHolder) {
            this.stationHolder = stationHolder;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder is no
            // longer bound, and such taps are dropped.
            int position = this.stationHolder.getAdapterPosition();
            if (position > -1) {
                MusicProvider source = this.stationHolder.sourceRef.get();
                // Without a provider or a description, the tap skips the record check and becomes
                // a plain item click in the outer else.
                if (source != null && this.stationHolder.mediaDescription != null) {
                    // A visible record icon switches the tap to the recording dialog path, and
                    // nothing is played from here.
                    if (this.stationHolder.recordIcon != null && this.stationHolder.recordIcon.getVisibility() == View.VISIBLE) {
                        if (this.stationHolder.mediaDescription.getMediaId() != null) {
                            String id = this.stationHolder.mediaDescription.getMediaId();
                            // The provider is looked up by the payload part of the category-path
                            // media id, not by the full id.
                            Station s = source.getTrackInfo(CategoryPath.getPayload(id));
                            if (s != null) {
                                // A station whose URL has no active record ignores the tap, even
                                // though its icon is visible.
                                if (!source.isActiveRecord(s.getUrl()))
                                    return;

                                StationListFragment callback = this.stationHolder.callbackRef.get();
                                if (callback == null) {
                                    // fragment became unavailable
                                    return;
                                }
                                // findRecord can return null, and then no dialog is shown.
                                RecordRadiostationItem record = source.findRecord(s.getUrl());
                                if (record != null) {
                                    FixedRecordDialog dialog = new FixedRecordDialog();
                                    dialog.setRecord(record);
                                    FixedRecordDialog.showDialog(callback.getFragmentManager(), dialog);
                                }
                            }
                        }
                    } else {
                        StationListFragment callback = this.stationHolder.callbackRef.get();
                        if (callback == null) {
                            return; // already detached
                        }
                        callback.onItemClick(position);
                    }
                } else {
                    StationListFragment callback = this.stationHolder.callbackRef.get();
                    if (callback == null) {
                        // fragment became unavailable
                        return;
                    }
                    callback.onItemClick(position);
                }
            }
        }

}
