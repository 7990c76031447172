package com.bradalio.radio.ui;

import android.widget.Toast;

import com.bradalio.radio.record.RecordRadiostationItem;

import d.b.f.a_2;

import java.util.List;

/**
 * On success it fills the adapter. On failure it shows only a short toast and leaves the list
 * unchanged.
 */
class RecordsLoadObserver extends a_2<List<RecordRadiostationItem>> {
    private final RecordsActivity.PlaceholderFragment fragment;

    RecordsLoadObserver(RecordsActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onSuccess(List<RecordRadiostationItem> records) {
        fragment.adapter.setRecords(records);
    }

    @Override
    public void onError(Throwable e) {
        Toast.makeText(fragment.getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
    }
}
