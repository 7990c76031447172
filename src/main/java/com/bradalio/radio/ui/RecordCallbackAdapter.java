/*
 * RecordManager callback that keeps a StationListFragment's list in step with recording results. A
 * successful delete removes the station from the list activity and from the adapter. Every success
 * or error then redraws the adapter on the UI thread.
 */
package com.bradalio.radio.ui;

import android.support.v4.app.FragmentActivity;

import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;

class RecordCallbackAdapter implements RecordManager.Callback {
    final StationListFragment fragment;

    RecordCallbackAdapter(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(RecordRadiostationItem item) {
        switch (item.getStatus()) {
            case FORDELETE:
                // The removal key is the decimal text of the stream URL's hashCode; a hash of
                // -12345 gives "-12345".
                String removeId = String.valueOf(item.getItem().getUrl().hashCode());
                FragmentActivity parent = fragment.getActivity();
                // With any other type of host activity, only the adapter loses the item.
                if (parent instanceof ListRadioActivity) {
                    ((ListRadioActivity) parent).removeStation(removeId);
                }
                fragment.adapter.removeItemByMediaId(removeId);
                break;
            default:
                break;
        }

        fragment.getActivity().runOnUiThread(() -> fragment.adapter.notifyDataSetChanged());
    }

    @Override
    public void onError(RecordRadiostationItem item, Throwable throwable) {
        fragment.getActivity().runOnUiThread(() -> fragment.adapter.notifyDataSetChanged());
    }

    @Override
    public void notifyDataSetChanged(TypeChange changeType) {
    }

    @Override
    public int getSortedWeight() {
        return 0;
    }
}
