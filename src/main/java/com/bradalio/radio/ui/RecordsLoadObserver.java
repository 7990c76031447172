/*
 * Receives the one-shot result of loading saved recordings. The list is passed to the fragment
 * adapter's updateItems. Any error shows a short generic toast and leaves the adapter untouched.
 */
package com.bradalio.radio.ui;

import android.widget.Toast;

import com.bradalio.radio.record.RecordRadiostationItem;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

class RecordsLoadObserver extends DisposableSingleObserver<List<RecordRadiostationItem>> {
    private final RecordsActivity.PlaceholderFragment fragment;

    RecordsLoadObserver(RecordsActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onSuccess(List<RecordRadiostationItem> records) {
        fragment.adapter.updateItems(records);
    }

    @Override
    public void onError(Throwable e) {
        Toast.makeText(fragment.getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
    }
}
