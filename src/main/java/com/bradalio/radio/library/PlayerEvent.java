/*
 * Message posted on EventBus: an event type plus optional media metadata or text, and each
 * constructor fills at most one of the two. FavoritesManager puts the station key in text, while
 * its postEvent sends only the type.
 */
package com.bradalio.radio.library;

import android.support.v4.media.MediaMetadataCompat;

public class PlayerEvent {
    /**
     * Always set; metadata and text stay null unless a constructor fills them.
     */
    private final EventType type;
    private MediaMetadataCompat metadata;
    private String text;

    public enum EventType{
        CHANGE_LANGUAGES, CHANGE_DURATION, PURCHASE_ADS, PURCHASE_ADS_ENDED, LAST_PLAYED_CHANGED,
        FAVORITE_ADDED, FAVORITE_REMOVED, REQUEST_WRITE_EXTERNAL_ALLOWED, UPDATE_AFTER_REINIT_BASE, OTHER
    }


    public PlayerEvent(EventType type)
    {
        this.type = type;
    }

    public PlayerEvent(EventType type, MediaMetadataCompat metadata)
    {
        this.type = type;
        this.metadata = metadata;
        text = null;
    }

    public PlayerEvent(EventType type, String text)
    {
        this.type = type;
        metadata = null;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public EventType getType() {
        return type;
    }
}
