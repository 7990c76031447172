/*
 * RecordManager callback for ListRadioActivity that ignores per-item success and error and tells
 * the activity its records changed on any data set change.
 */
package com.bradalio.radio.ui;

import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;

class ListRadioRecordCallback implements RecordManager.Callback {
    final ListRadioActivity activity;

    ListRadioRecordCallback(ListRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(RecordRadiostationItem item) {

    }

    @Override
    public void onError(RecordRadiostationItem item, Throwable throwable) {

    }

    @Override
    public void notifyDataSetChanged(TypeChange changeType) {
        activity.onRecordsChanged();
    }

    @Override
    public int getSortedWeight() {
        // Fixed weight of 10; RecordCallbackAdapter returns 0.
        return 10;
    }
}
