/*
 * The contract for a swappable player. Callers set a Callback, call start(), then play items and
 * control them. State is exchanged as PlaybackStateCompat STATE_* values, and setSeekPosition,
 * savePosition and setCurrentMediaId let one player continue where another stopped.
 */
package com.bradalio.radio.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * A player the PlaybackManager can swap: local MediaPlayer, Play services player or Cast.
 */
public interface Playback {

    void start();

    /**
     * In CastPlayback, false stops without calling onPlaybackStateChanged.
     */
    void stop(boolean notifyListeners);

    void setState(int state);

    void setSeekPosition(int position);

    /** Keeps the current position so a new playback can continue from it. */
    void savePosition();

    int getCurrentPosition();

    /** A PlaybackStateCompat STATE_* value. */
    int getState();

    boolean isConnected();

    boolean isPlaying();

    String getCurrentMediaId();

    void setCurrentMediaId(String mediaId);

    void play(MediaSessionCompat.QueueItem item);

    void pause();

    void seekTo(int position);

    void setCallback(Callback callback);

    /**
     * Reports a player's completion, its state changes and its error messages back to the owner.
     */
    interface Callback {
        void onCompletion();

        void onPlaybackStateChanged(int state);

        void onError(String error);
    }
}
