/*
 * Pairs a fixed media id with replaceable MediaMetadataCompat, so maps can keep one entry while
 * its metadata, such as added artwork, is swapped.
 */
package com.bradalio.radio.library;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

public class TrackEntry {
    public MediaMetadataCompat track;
    public final String mediaId;

    public TrackEntry(String mediaId, MediaMetadataCompat track)
    {
        this.track = track;
        this.mediaId = mediaId;
    }
    public MediaMetadataCompat getTrack() {
        return track;
    }

    public void setTrack(MediaMetadataCompat track) {
        this.track = track;
    }

    /**
     * Equality and hash use only mediaId, so entries with the same id but different tracks are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || o.getClass() != TrackEntry.class)
            return false;
        TrackEntry element = (TrackEntry) o;
        return TextUtils.equals(mediaId, element.mediaId);
    }

    @Override
    public int hashCode() {
        return mediaId.hashCode();
    }
}
