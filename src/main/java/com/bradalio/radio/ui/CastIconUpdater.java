package com.bradalio.radio.ui;

import com.bradalio.radio.util.Logger;

/**
 * Updates the route on the cast icon once the icon is visible.
 */
class CastIconUpdater implements Runnable {

    final CastStateChangeHandler holder;

    CastIconUpdater(CastStateChangeHandler h) {
        holder = h;
    }

    @Override
    public void run() {
        // Both checks are needed: the cast fragment may be absent or not yet visible, and then
        // nothing is updated.
        if ((holder.activity.castFragment != null) && holder.activity.castFragment.isVisible()) {
            Logger.debug(BaseActivity.TAG, "Cast Icon is visible");
            holder.activity.updateRouteOnCastIcon();
        }
    }
}
