/*
 * Plays stations on the receiver of the current Cast session through its RemoteMediaClient. The
 * constructor binds to the session that is current at that moment. start() registers for status
 * updates and stop() unregisters. play, pause and seekTo go through loadMedia, which looks up the
 * station by the payload of the media id and sends a live audio MediaInfo. Receiver status updates
 * are mapped to PlaybackStateCompat values in updatePlaybackState and reported to the Callback.
 * currentPosition and currentMediaId are kept locally, so a reload or a disconnected position
 * query can use them.
 */
package com.bradalio.radio.playback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Plays the station on the Cast device of the current Cast session; the device fetches the
 * stream itself.
 */
public class CastPlayback implements Playback {

    private static final String TAG = Logger.makeLogTag(CastPlayback.class);

    private final MusicProvider musicProvider;
    private final CastSession castSession;
    private final RemoteMediaClient remoteMediaClient;
    /**
     * One callback object is kept, so stop() unregisters exactly the listener start() registered.
     */
    private final RemoteMediaClient.Callback remoteMediaClientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updatePlaybackState();
        }
    };

    private int state;
    private Callback callback;
    /**
     * volatile makes a write from one thread visible to reads on another without locking.
     */
    private volatile int currentPosition;
    private volatile String currentMediaId;

    public CastPlayback(MusicProvider musicProvider, Context context) {
        this.musicProvider = musicProvider;
        // If no Cast session is current, castSession is null and the next line throws
        // NullPointerException. Construct this only while a session exists.
        castSession = CastContext.getSharedInstance(context.getApplicationContext())
                .getSessionManager().getCurrentCastSession();
        remoteMediaClient = castSession.getRemoteMediaClient();
    }

    @Override
    public void start() {
        remoteMediaClient.registerCallback(remoteMediaClientCallback);
    }

    @Override
    public void stop(boolean notifyListeners) {
        remoteMediaClient.unregisterCallback(remoteMediaClientCallback);
        // State becomes STOPPED whatever the receiver reports. Listeners hear of it only when
        // notifyListeners is true.
        state = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStateChanged(state);
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setSeekPosition(int position) {
        currentPosition = position;
    }

    @Override
    public void savePosition() {
        // Snapshots the position so that getCurrentPosition still returns it after the session
        // disconnects.
        currentPosition = getCurrentPosition();
    }

    @Override
    public int getCurrentPosition() {
        // While disconnected, returns the last stored value; while connected, returns the
        // receiver's estimate in milliseconds, cast to int.
        if (!isConnected()) {
            return currentPosition;
        }
        return (int) remoteMediaClient.getApproximateStreamPosition();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        return castSession != null && castSession.isConnected();
    }

    @Override
    public boolean isPlaying() {
        return isConnected() && remoteMediaClient.isPlaying();
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        currentMediaId = mediaId;
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        try {
            loadMedia(item.getDescription().getMediaId(), true);
            // BUFFERING is set only once loadMedia returned without throwing. Later receiver
            // status updates replace it.
            state = PlaybackStateCompat.STATE_BUFFERING;
            if (callback != null) {
                callback.onPlaybackStateChanged(state);
            }
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Exception loading media ", e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        // With a live remote media session, the receiver is paused and its position recorded.
        // Otherwise the current station is reloaded with autoPlay false, so it appears paused at
        // currentPosition.
        if (remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.pause();
            currentPosition = (int) remoteMediaClient.getApproximateStreamPosition();
        } else if (currentMediaId != null) {
            loadMedia(currentMediaId, false);
        }
    }

    @Override
    public void seekTo(int position) {
        // With no station loaded yet, the position is only stored and applies to the next load.
        if (currentMediaId == null) {
            currentPosition = position;
            return;
        }
        if (remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.seek(position);
            currentPosition = position;
        } else {
            // The position is stored before reloading because loadMedia passes currentPosition as
            // the start point. The id is unchanged, so loadMedia doesn't reset it to 0.
            currentPosition = position;
            loadMedia(currentMediaId, false);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void loadMedia(String mediaId, boolean autoPlay) {
        // Only the payload of the media id is used to look up the track.
        MediaMetadataCompat track = musicProvider.getTrackWithArt(CategoryPath.getPayload(mediaId));
        if (track == null) {
            throw new IllegalArgumentException("Invalid mediaId " + mediaId);
        }
        // A different station starts at 0. The same id keeps currentPosition, which lets pause and
        // seek reloads resume where they were.
        if (!TextUtils.equals(mediaId, currentMediaId)) {
            currentMediaId = mediaId;
            currentPosition = 0;
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        metadata.putString(MediaMetadata.KEY_SUBTITLE, track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The stream URL is the track's "__SOURCE__" string, always sent as audio/mpeg with the
        // live stream type.
        MediaInfo media = new MediaInfo.Builder(track.getString("__SOURCE__"))
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(metadata)
                .build();
        // currentPosition is the start position in milliseconds.
        remoteMediaClient.load(media, autoPlay, currentPosition);
    }

    private void updatePlaybackState() {
        // IDLE leaves state unchanged but still notifies, and it calls onCompletion only when
        // playback finished. Unknown player states return without notifying.
        switch (remoteMediaClient.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                if (remoteMediaClient.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED
                        && callback != null) {
                    callback.onCompletion();
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            default:
                return;
        }
        if (callback != null) {
            callback.onPlaybackStateChanged(state);
        }
    }
}
