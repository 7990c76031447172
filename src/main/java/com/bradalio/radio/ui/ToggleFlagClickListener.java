/*
 * Flips the favorite flag of the station shown in the player. It reads the stored flag for
 * currentMediaId, saves the opposite value through the station manager, then redraws the icon.
 */
package com.bradalio.radio.ui;

import android.view.View;

class ToggleFlagClickListener implements View.OnClickListener {
    private final FullScreenPlayerActivity activity;

    ToggleFlagClickListener(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void onClick(View view) {
        boolean favorite = !activity.stationManager.isFavorite(activity.currentMediaId);
        activity.stationManager.setFavorite(activity.currentMediaId, favorite);
        activity.updateFavoriteIcon();
    }
}
