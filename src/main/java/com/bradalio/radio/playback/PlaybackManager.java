/*
 * Routes the media session's transport requests (play, pause, stop, skip, seek, play from id) to
 * the current Playback, and turns that Playback's callbacks back into PlaybackStateCompat updates
 * for the PlaybackListener. MediaSessionCallback is the entry point from the session: it moves the
 * queue through MetadataUpdater and then calls the handle*Request methods. Those methods drive the
 * Playback, save the current media id under key_current_music and notify the listener. The
 * Playback reports back through onPlaybackStateChanged, onError and onCompletion, and all three
 * end in updatePlaybackState. switchToPlayback can replace the Playback object at run time, so
 * every method reads the playback field afresh.
 */
package com.bradalio.radio.playback;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.StationRepository;

import java.util.Date;

/**
 * Takes the media session's requests to the current Playback and publishes its state.
 */
public class PlaybackManager implements Playback.Callback {

    private static final String TAG = Logger.makeLogTag(PlaybackManager.class);

    /**
     * Told when playback starts or stops, handed every new PlaybackStateCompat, and asked for a
     * notification while playing or paused.
     */
    private final PlaybackListener serviceCallback;
    private final MusicProvider musicProvider;
    private final MetadataUpdater metadataUpdater;
    private final MediaSessionCallback mediaSessionCallback;
    /**
     * Not final because switchToPlayback swaps in another Playback and re-registers this object as
     * its callback.
     */
    private Playback playback;
    private boolean active;
    /**
     * Package-visible so SyncableInjector can set it; it stays null when no app component exists,
     * and handlePlayRequest checks for that.
     */
    StationRepository stationRepository;

    public PlaybackManager(PlaybackListener serviceCallback, Resources resources,
                           MusicProvider musicProvider, MetadataUpdater metadataUpdater,
                           Playback playback) {
        this.serviceCallback = serviceCallback;
        this.musicProvider = musicProvider;
        this.metadataUpdater = metadataUpdater;
        this.playback = playback;
        // Registering as callback makes the Playback's state changes, errors and completions come
        // back into this class.
        this.playback.setCallback(this);
        mediaSessionCallback = new MediaSessionCallback();
        // When the component is null nothing is injected, and plays are then not recorded as last
        // played.
        RadioComponent component = RadioApplication.getAppComponent();
        if (component != null) {
            component.injectPlaybackManager(this);
        }
    }

    public Playback getPlayback() {
        return playback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Selects the station to play, e.g. the one saved under key_current_music. */
    public void setCurrentMusicId(String mediaId) {
        // Only rebuilds the queue around the media id; nothing plays until handlePlayRequest is
        // called.
        metadataUpdater.setQueueFromMusic(mediaId);
    }

    /**
     * Plays the current queue item; its media id is saved under key_current_music so a restart or
     * a reconnection resumes it, and the station is recorded as last played.
     */
    public void handlePlayRequest() {
        // Without a current queue item the request does nothing: no state is published and the
        // saved id is kept.
        MediaSessionCompat.QueueItem currentMusic = metadataUpdater.getCurrentMusic();
        if (currentMusic != null) {
            active = true;
            // The listener hears about the start before Playback.play is called for the item.
            serviceCallback.onPlaybackStart();
            playback.play(currentMusic);
            String mediaId = currentMusic.getDescription().getMediaId();
            saveCurrentMusic(mediaId);
            if (stationRepository != null) {
                // The station is recorded with the current time and the payload of its media id,
                // not the full id.
                stationRepository.recordLastPlayed(new Date(), CategoryPath.getPayload(mediaId));
            }
        }
    }

    public void handlePauseRequest() {
        // A pause while not playing is ignored entirely, so the saved id and the listener stay
        // untouched.
        if (playback.isPlaying()) {
            playback.pause();
            // Replaces the saved media id with the literal "none".
            saveCurrentMusic("none");
            serviceCallback.onPlaybackStop();
        }
    }

    public void handleStopRequest(String withError) {
        Logger.d(TAG, "handleStopRequest: state=" + playback.getState() + " error=", withError);
        // Passes true to stop, whereas switchToPlayback passes false when it stops the outgoing
        // Playback.
        playback.stop(true);
        saveCurrentMusic("none");
        serviceCallback.onPlaybackStop();
        // A non-null error makes the published state STATE_ERROR, carrying that message.
        updatePlaybackState(withError);
    }

    private void saveCurrentMusic(String mediaId) {
        // Writes to the application's default preferences with apply(), which saves asynchronously
        // and returns at once.
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getInstance()).edit()
                .putString("key_current_music", mediaId).apply();
    }

    /**
     * Publishes the playback state; with an error the state is STATE_ERROR.
     */
    public void updatePlaybackState(String error) {
        // The position stays PLAYBACK_POSITION_UNKNOWN unless the Playback reports that it is
        // connected.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playback != null && playback.isConnected()) {
            position = playback.getCurrentPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        // The Playback's own state is used unless an error replaces it below.
        int state = playback.getState();
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // A speed of 1.0 with an elapsedRealtime timestamp lets controllers extrapolate the
        // position between updates.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        MediaSessionCompat.QueueItem currentMusic = metadataUpdater.getCurrentMusic();
        if (currentMusic != null) {
            // Publishing the active queue id lets controllers tell which queue entry is playing.
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }

        serviceCallback.onPlaybackStateUpdated(stateBuilder.build());

        // A notification is requested only for playing or paused, so an error (state forced to
        // STATE_ERROR), stopped or buffering state never asks for one.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.onNotificationRequired();
        }
    }

    private long getAvailableActions() {
        // These actions are always offered; exactly one of PAUSE or PLAY is then added.
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SEEK_TO;
        // Example: while playing, the mask gains ACTION_PAUSE and lacks ACTION_PLAY; when paused
        // or stopped it is the other way round.
        if (playback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    @Override
    public void onCompletion() {
        // The stream or record ended: go on with the next item of the queue.
        if (metadataUpdater.skipQueuePosition(1)) {
            handlePlayRequest();
            // Metadata is refreshed after the play request so it describes the new item.
            metadataUpdater.updateMetadata();
        } else {
            handleStopRequest(null);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The state argument is not used; updatePlaybackState reads the state from the Playback
        // itself.
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        updatePlaybackState(error);
    }

    /**
     * Moves playback to another Playback (cast or local), keeping the station and position.
     */
    public void switchToPlayback(Playback newPlayback, boolean resumePlaying) {
        // State, position and media id are read before stop(false), since they describe the stream
        // being handed over.
        int oldState = playback.getState();
        int position = playback.getCurrentPosition();
        String currentMediaId = playback.getCurrentMediaId();
        playback.stop(false);
        newPlayback.setCallback(this);
        newPlayback.setCurrentMediaId(currentMediaId);
        // A negative position is clamped, e.g. -1 becomes 0, before it is given to the new
        // Playback.
        newPlayback.setSeekPosition(position < 0 ? 0 : position);
        // The new Playback is started before it becomes the current one.
        newPlayback.start();
        playback = newPlayback;
        // The old state decides the new Playback's state: buffering, connecting or paused all end
        // up paused.
        switch (oldState) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PAUSED:
                playback.pause();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaSessionCompat.QueueItem currentMusic = metadataUpdater.getCurrentMusic();
                // Playing with resumePlaying and a current item keeps playing; without
                // resumePlaying it pauses; with resumePlaying but no item it stops.
                if (resumePlaying && currentMusic != null) {
                    playback.play(currentMusic);
                } else if (!resumePlaying) {
                    playback.pause();
                } else {
                    playback.stop(true);
                }
                break;
            default:
                // Any other old state (for example stopped or none) is only logged, and the new
                // Playback stays as start() left it.
                Logger.d(TAG, "switchToPlayback: old state ", oldState);
        }
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            // Moves the queue and refreshes metadata only; this handler never calls play.
            metadataUpdater.setCurrentQueueItem(queueId);
            metadataUpdater.updateMetadata();
        }

        @Override
        public void onSeekTo(long position) {
            // The session's long position is narrowed to the int that Playback.seekTo takes.
            playback.seekTo((int) position);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            metadataUpdater.setQueueFromMusic(mediaId);
            // The queue is rebuilt first so that handlePlayRequest finds the requested item as the
            // current one.
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        private void skip(int amount) {
            // Example: skip(-1) on the first queue item returns false, so the stop publishes
            // STATE_ERROR with "Cannot skip".
            if (metadataUpdater.skipQueuePosition(amount)) {
                handlePlayRequest();
            } else {
                handleStopRequest("Cannot skip");
            }
            // Metadata is refreshed on both paths, including after the failed skip.
            metadataUpdater.updateMetadata();
        }
    }

    /**
     * Implemented by the owner of this manager to react to starts, stops, state updates and
     * notification requests.
     */
    public interface PlaybackListener {
        void onPlaybackStart();

        void onNotificationRequired();

        void onPlaybackStop();

        void onPlaybackStateUpdated(PlaybackStateCompat newState);
    }
}
