/*
 * Flips the favourite flag of the fragment's current media id: it reads the flag, stores the
 * opposite in MusicProvider, then redraws the icon. For example, a station that is not a favourite
 * becomes one after a single tap.
 */
package com.bradalio.radio.ui;

import android.view.View;

/**
 * The mini player's favourite button: the same toggle as ToggleFlagClickListener.
 */
class FavoriteClickListener implements View.OnClickListener {
    private final PlaybackControlsFragment fragment;

    FavoriteClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean favorite = !fragment.musicProvider.isFavorite(fragment.currentMediaId);
        fragment.musicProvider.setFavorite(fragment.currentMediaId, favorite);
        fragment.updateFavoriteIcon();
    }
}
