/*
 * One-shot layout listener that reads the RecyclerView's size once it is laid out and passes the
 * larger side to the fragment.
 */
package com.bradalio.radio.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StationListFragment fragment;

    LayoutListener(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        int width = fragment.recyclerView.getWidth();
        int height = fragment.recyclerView.getHeight();

        // Unregisters itself so later layouts do not call it again; API 16 renamed the removal
        // method, so older devices need the old spelling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // For example, a 1080 by 1920 view passes 1920.
        fragment.setItemCount(height > width ? height : width);
    }
}
