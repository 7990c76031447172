package com.bradalio.radio.ui;

import com.bradalio.radio.util.Logger;

/**
 * Updates the route on the cast icon once the icon is visible.
 */
class CastIconUpdater implements Runnable {

    final CastStateChangeHandler handler;

    CastIconUpdater(CastStateChangeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Both checks are needed: the cast menu item may be absent or not yet visible, and then
        // nothing is updated.
        if ((handler.activity.castMenuItem != null) && handler.activity.castMenuItem.isVisible()) {
            Logger.debug(BaseActivity.TAG, "Cast Icon is visible");
            handler.activity.updateRouteOnCastIcon();
        }
    }
}
