/*
 * Reports the height of a station row to the adapter's HeightCallback. After the first global
 * layout it unregisters itself, and the adapter's heightReported flag stops later rows from
 * reporting again.
 */
package com.bradalio.radio.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View itemView;
    final RadioListAdapter adapter;

    LayoutHeightListener(RadioListAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onGlobalLayout() {
        int itemHeight = itemView.getHeight();
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // spelling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else{
            itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        if (!adapter.heightReported) {
            adapter.heightReported = true;
            if (adapter.heightCallback != null) {
                adapter.heightCallback.onHeightMeasured(itemHeight);
            }
        }

    }
}
