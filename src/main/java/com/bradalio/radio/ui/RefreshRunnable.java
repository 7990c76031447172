/*
 * Runnable that, when run, asks the fragment to schedule its ad refresh.
 */
package com.bradalio.radio.ui;

class RefreshRunnable implements Runnable {
    final StationListFragment fragment;

    RefreshRunnable(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scheduleAdRefresh();
    }
}
