// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient
// (play-services-cast-framework, not served): the Cast device's player. It keeps the loaded item,
// its player state and position, and reports each change to the callbacks on the main thread,
// as the device's status messages arrive.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long playingSince;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * The player state changes at once here and only a status callback follows, while the Cast
     * SDK's load returns a PendingResult and the state changes only when the receiver reports it.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.position = playPosition;
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void play() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void pause() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public void stop() {
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        mediaInfo = null;
    }

    public void seek(long playPosition) {
        position = playPosition;
        playingSince = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getApproximateStreamPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    private void setState(int state) {
        position = getApproximateStreamPosition();
        playingSince = SystemClock.elapsedRealtime();
        playerState = state;
        notifyStatus();
    }

    private void notifyStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onStatusUpdated();
                }
            }
        });
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        /**
         * This stub never calls it, while the Cast SDK calls it when the loaded media's metadata
         * changes.
         */
        public void onMetadataUpdated() {
        }
    }
}
