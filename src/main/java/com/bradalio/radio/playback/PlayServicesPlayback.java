/*
 * A local player that picks one stream of a station by bitrate, via an injected BitrateFilter. It
 * falls back to LocalPlayback's own choice when the filter or the bitrate data is missing or the
 * chosen index is out of range.
 */
package com.bradalio.radio.playback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.library.MusicProvider;

/**
 * The player used where Google Play services is installed: plays the station's stream of the
 * best bitrate the bitrate filter allows.
 */
public class PlayServicesPlayback extends LocalPlayback {

    BitrateFilter bitrateFilter;

    public PlayServicesPlayback(Context context, MusicProvider catalog) {
        super(context, catalog);
        // Without an app component, bitrateFilter stays null, and every call uses the fallback.
        RadioComponent component = RadioApplication.getAppComponent();
        if (component != null) {
            component.injectPlayServicesPlayback(this);
        }
    }

    @Override
    String getSource(MediaMetadataCompat track) {
        String bitrates = track.getString("__TRACK_BITRATES__");
        String sources = track.getString("__TRACK_BITRATES_SOURCE__");
        if (bitrateFilter != null && bitrates != null && sources != null) {
            // Bitrates and URLs are parallel lists split on "§". For "64§128" and "u1§u2", best
            // index 1 picks "u2". A negative or too-large index falls through to the fallback.
            int index = bitrateFilter.indexOfBestBitrate(bitrates.split("\u00a7"));
            String[] urls = sources.split("\u00a7");
            if (index >= 0 && index < urls.length) {
                return urls[index];
            }
        }
        return super.getSource(track);
    }
}
