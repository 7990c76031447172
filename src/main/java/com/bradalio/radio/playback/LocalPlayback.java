package com.bradalio.radio.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.PlayerEvent;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays a stream with one MediaPlayer. state always holds a PlaybackState STATE_* value, and the
 * class also manages audio focus, the Wifi lock and the noisy receiver.
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    static final String TAG = Logger.makeLogTag(LocalPlayback.class);
    // we don't have audio focus and can't duck
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    // we don't have audio focus, but can play at a low volume
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    // we have full audio focus
    private static final int AUDIO_FOCUSED = 2;
    final Context context;
    private final MusicProvider catalog;
    private final AudioManager audioManager;
    private final WifiManager.WifiLock wifiLock;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver;
    private MediaPlayer mediaPlayer;
    private int state;
    // audio Focus
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    // Whether to resume playing once audio focus is available
    private boolean playPending;
    /**
     * Keeps register and unregister paired. Android throws if a receiver that isn't registered is
     * unregistered.
     */
    private volatile boolean receiverRegistered;
    /**
     * Position in milliseconds. It is saved on pause, stop and seek completion, and resumed from
     * by configMediaPlayerState.
     */
    private volatile int seekPosition;
    private Callback callback;
    // This is the current media_station id we are playing
    private volatile String currentMediaId;

    public LocalPlayback(Context context, MusicProvider catalog) {
        this.context = context;
        this.catalog = catalog;
        noisyReceiver = new NoisyReceiver(this);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        this.wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        this.state = PlaybackState.STATE_NONE;
    }

    /**
     * The Wifi lock is always dropped if held. The player is released only on request, and it is
     * reset before release.
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        Logger.debug(TAG, "relaxResources. releaseMediaPlayer=", releaseMediaPlayer);

        // stop and release the MediaPlayer, if requested.
        if (releaseMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Applies the current focus level to the player. It pauses without focus, plays at 0.2 volume
     * when ducking and at full volume otherwise. The callback always hears the resulting state.
     */
    private void configMediaPlayerState() {
        Logger.debug(TAG, "configMediaPlayerState. mAudioFocus=", audioFocus);

        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            //control playpause state
            if (state == PlaybackState.STATE_PLAYING) {
                pause();
            }
        } else {  // we have audio focus:
            registerNoisyReceiver();
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                mediaPlayer.setVolume(0.2f, 0.2f); // we'll be relatively quiet
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud, again
                }
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (playPending) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    Logger.debug(TAG, "configMediaPlayerState startMediaPlayer. seeking to ", seekPosition);
                    // If the player already sits at the saved position, playback starts at once.
                    // Otherwise it seeks and stays BUFFERING until onSeekComplete starts it.
                    if (seekPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = PlaybackState.STATE_PLAYING;
                    } else {
                        mediaPlayer.seekTo(seekPosition);
                        state = PlaybackState.STATE_BUFFERING;
                    }
                }
                // Cleared even when no player exists, so the pending resume is used up here.
                playPending = false;
            }
        }
        if (callback != null) {
            callback.onPlaybackStateChanged(state);
        }
    }

    private void createMediaPlayerIfNeeded() {
        Logger.debug(TAG, "createMediaPlayerIfNeeded. needed? ", (mediaPlayer == null));
        // An existing player is reset back to the idle state. setDataSource is only allowed in
        // that state.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // Make sure the media_station player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while our song
            // is playing, and the song will get cut off.
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    private void giveUpAudioFocus() {
        Logger.debug(TAG, "giveUpAudioFocus");
        // Focus is marked lost only if the system confirms the abandon.
        if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void tryToGetAudioFocus() {
        Logger.debug(TAG, "tryToGetAudioFocus");
        // Requests full focus only. A refusal leaves NO_DUCK, which keeps configMediaPlayerState
        // from starting playback.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_FOCUSED;
        } else {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop(boolean notifyListeners) {
        // The position is read before relaxResources(true) nulls the player. After that,
        // getCurrentPosition would only return the old seekPosition.
        state = PlaybackState.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStateChanged(state);
        }

        // Save the current position
        seekPosition = getCurrentPosition();

        // Give up Audio focus
        giveUpAudioFocus();
        unregisterNoisyReceiver();

        // Relax all resources
        relaxResources(true);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setSeekPosition(int position) {
        this.seekPosition = position;
    }

    @Override
    public void savePosition() {
        if (mediaPlayer != null) {
            seekPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Without a player, returns the last saved position.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : seekPosition;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // True from the moment play() is called, even before focus is granted or preparation
        // finishes.
        return (playPending || (mediaPlayer != null && mediaPlayer.isPlaying()));
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        this.currentMediaId = mediaId;
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        // Set first so that onPrepared's configMediaPlayerState starts playback once preparation
        // ends.
        playPending = true;
        tryToGetAudioFocus();
        registerNoisyReceiver();

        String mediaId = item.getDescription().getMediaId();

        boolean mediaChanged = !TextUtils.equals(mediaId, currentMediaId);
        if (mediaChanged) {
            // Reset the seek point.
            seekPosition = 0;
            currentMediaId = mediaId;
        }

        // The cheap resume path is taken only for a paused player on the same item. Everything
        // else re-prepares from the source.
        if (state == PlaybackState.STATE_PAUSED && !mediaChanged && mediaPlayer != null) {
            configMediaPlayerState();
        } else {
            state = PlaybackState.STATE_STOPPED;
            // Dropping the lock here keeps the acquire below from stacking on an earlier one.
            relaxResources(false); // release everything except media_station player
            String source = getSource(catalog.getTrackWithArt(CategoryPath.getPayload(item.getDescription().getMediaId())));
            if (source != null) {
                // For example, "a b.mp3" becomes "a%20b.mp3". No other characters are escaped.
                source = source.replaceAll(" ", "%20"); // Escape spaces for URLs
            }


            try {
                createMediaPlayerIfNeeded();

                // Stays BUFFERING until onPrepared, then configMediaPlayerState moves the state to
                // PLAYING, or through a seek when seekPosition differs.
                state = PlaybackState.STATE_BUFFERING;

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(source);

                mediaPlayer.prepareAsync();

                // If we are streaming from the internet, we want to hold a
                // Wifi lock,
                // which prevents the Wifi radio from going to sleep while the
                // song is playing.
                wifiLock.acquire();

                if (callback != null) {
                    callback.onPlaybackStateChanged(state);
                }



            } catch (IllegalStateException | IOException ex) {
                Logger.error(TAG, ex, "Exception playing song");
                if (callback != null) {
                    callback.onError(ex.getMessage());
                }
            }
        }
    }

    /** The stream URL this player plays for the station. */
    String getSource(MediaMetadataCompat track) {
        return track.getString("__SOURCE__");
    }

    @Override
    public void pause() {
        if (state == PlaybackState.STATE_PLAYING) {
            // Pause media_station player.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Saved so that a later resume through configMediaPlayerState seeks back here.
                seekPosition = mediaPlayer.getCurrentPosition();
            }
            // while paused, retain the MediaPlayer but release the Wifi lock
            relaxResources(false);
        }
        state = PlaybackState.STATE_PAUSED;
        if (callback != null) {
            callback.onPlaybackStateChanged(state);
        }
        unregisterNoisyReceiver();
    }

    @Override
    public void seekTo(int position) {
        Logger.debug(TAG, "seekTo called with ", position);

        if (mediaPlayer == null) {
            // If we do not have a current media_station player, simply update the current position
            seekPosition = position;
        } else {
            if (mediaPlayer.isPlaying()) {
                state = PlaybackState.STATE_BUFFERING;
            }
            registerNoisyReceiver();
            mediaPlayer.seekTo(position);
            if (callback != null) {
                callback.onPlaybackStateChanged(state);
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.debug(TAG, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // If we are playing, we need to reset media_station player:
            // - If we cannot duck, we will pause the media_station player.
            // - If we can duck (because we just lost transient focus), we will continue
            // playing, but at a lower volume.
            // We'll control the attenuation ourselves.
            audioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
            // If we were playing when we lost focus, we need to resume playing.
            if (state == PlaybackState.STATE_PLAYING && !canDuck) {
                playPending = true;
            }
        } else {
            Logger.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
        configMediaPlayerState();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.debug(TAG, "onCompletion from MediaPlayer");
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.warn(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (callback != null) {
            String errorMessage = "MediaPlayer error " + what + " (" + extra + ")";
            callback.onError(errorMessage);
        }
        return true; // true indicates we handled the error
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.debug(TAG, "onPrepared from MediaPlayer");
        int durationMs = mediaPlayer.getDuration();
        if(durationMs != 0) {
            String id = CategoryPath.getPayload(currentMediaId);
            MediaMetadataCompat metadata = catalog.getTrack(id);

            // getBundle() hands out a copy, so the duration goes in through a rebuilt track.
            metadata = new MediaMetadataCompat.Builder(metadata).putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs).build();
            catalog.putTrack(id, metadata);

            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.EventType.CHANGE_DURATION, metadata));
            Logger.debug(TAG, "onPrepared from MediaPlayer duration " + durationMs);
        }
        // The media_station player is done preparing; we call configMediaPlayerState to start playback.
        configMediaPlayerState();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Logger.debug(TAG, "onSeekComplete from MediaPlayer:", player.getCurrentPosition());
        seekPosition = player.getCurrentPosition();
        if (state == PlaybackState.STATE_BUFFERING) {
            registerNoisyReceiver();
            mediaPlayer.start();
            state = PlaybackState.STATE_PLAYING;
        }
        if (callback != null) {
            callback.onPlaybackStateChanged(state);
        }
    }

}
