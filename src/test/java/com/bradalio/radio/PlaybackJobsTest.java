/*
 * Drives MusicService through a MediaBrowserCompat and a MediaControllerCompat and checks the
 * playback state, metadata, notification and side effects that each command leaves behind. setUp
 * resets the cloud state and points the station list at the local StationServer. It registers the
 * stations' stream URLs with ShadowMediaPlayer so that each prepares after PREPARE_MS, binds the
 * service, connects the browser and loads the root's children, which mediaIdOf searches. Clock
 * time moves only through idle and idleFor, so a started station shows buffering until
 * idleFor(PREPARE_MS) lets its prepare complete.
 */
package com.bradalio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.bradalio.radio.playback.CastPlayback;
import com.bradalio.radio.playback.LocalPlayback;
import com.bradalio.radio.ui.ListRadioActivity;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.stations.StationServer;

/** The media service's jobs, with the service bound as the app's screens bind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class PlaybackJobsTest {

    // The prepare delay given to every registered stream: a player reports prepared only after the
    // main looper clock has moved this many milliseconds, which is why each start, skip or
    // reconnection is followed by idleFor(PREPARE_MS).
    private static final int PREPARE_MS = 100;

    private Application app;
    private StationServer server;
    private MusicService service;
    private MediaBrowserCompat browser;
    private MediaControllerCompat controller;
    private List<MediaBrowserCompat.MediaItem> children;
    // The most recent MediaPlayer created in the process, set by the create listener in setUp, so
    // after a skip or reconnection shadowOf(player) inspects the new player rather than the first
    // one.
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCloud();
        server = TestSupport.useStationServer();
        app = RuntimeEnvironment.getApplication();
        // the device's part: MediaPlayer can open the stand-in server's streams
        for (int i = 1; i <= 7; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl("st0" + i)),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, PREPARE_MS));
        }
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // The service's binder must be registered with the shadow application before connect,
        // because the browser's bind to MusicService is resolved through that registration.
        service = TestSupport.bindMusicService();
        browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        // connect only posts its work; the idle that follows runs it, so getSessionToken has a
        // value when the controller is built.
        browser.connect();
        idle();
        controller = new MediaControllerCompat(app, browser.getSessionToken());
        // The root's children are kept for mediaIdOf and find; browse blocks until at least one
        // item arrives.
        children = browse(browser.getRoot());
    }

    private String streamUrl(String station) {
        return server.getBaseUrl() + "/stream/" + station;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while background work (catalogue, art) runs. */
    private static void await(java.util.concurrent.Callable<Boolean> done) {
        try {
            for (int i = 0; i < 1000 && !done.call(); i++) {
                idle();
                Thread.sleep(10);
            }
            assertTrue(done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<MediaBrowserCompat.MediaItem> browse(String parentId) {
        final List<MediaBrowserCompat.MediaItem> out = new ArrayList<>();
        // onChildrenLoaded runs on the main looper, so the items appear only while await idles; a
        // parent with no children fails the test once await gives up.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> items) {
                out.addAll(items);
            }
        });
        await(() -> !out.isEmpty());
        return out;
    }

    private String mediaIdOf(String station) {
        // Catalogue ids end in "|" plus the stream URL's hashCode, so the suffix match ignores the
        // genre path in front; for example, a URL hashing to 12345 matches any id ending in
        // "|12345".
        String id = "|" + streamUrl(station).hashCode();
        for (MediaBrowserCompat.MediaItem item : children) {
            if (item.getMediaId().endsWith(id)) {
                return item.getMediaId();
            }
        }
        throw new AssertionError("not in the catalogue: " + station);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private String title() {
        return controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    // Checks the two phases of a start: right after the command the state is buffering and the
    // newest player holds the station's URL, and only after the prepare delay is it playing.
    private void play(String station) {
        controller.getTransportControls().playFromMediaId(mediaIdOf(station), null);
        idle();
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, state());
        assertEquals(DataSource.toDataSource(streamUrl(station)), shadowOf(player).getDataSource());
        idleFor(PREPARE_MS);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    // Returns null when nothing is posted under NOTIFICATION_ID, which the theme test relies on to
    // see the notification removed.
    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(MediaNotificationManager.NOTIFICATION_ID);
    }

    /** Delivers the commands the app sent to MusicService, as the system would. */
    private void deliverStartedCommands() {
        // Robolectric only queues startService intents; this hands each one to the bound service's
        // onStartCommand in order until the queue is empty, then idles so the state changes they
        // post are applied.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    @Test
    public void browserGetsTheCatalogue() {
        // The root id comes from the service's onGetRoot for this app; every child must be
        // playable and sit under the genre path.
        assertEquals("__ROOT__", browser.getRoot());
        assertFalse(children.isEmpty());
        for (MediaBrowserCompat.MediaItem item : children) {
            assertTrue(item.isPlayable());
            assertTrue(item.getMediaId().startsWith("__BY_GENRE__/"));
        }
        assertEquals("Morning Pop", find(mediaIdOf("st01")).getDescription().getTitle().toString());
        // an unknown package gets the empty root
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.example.other", 99999, null).getRootId());
    }

    // Returns null for an id not among the root's children.
    private MediaBrowserCompat.MediaItem find(String mediaId) {
        for (MediaBrowserCompat.MediaItem item : children) {
            if (item.getMediaId().equals(mediaId)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void playPauseResumeSkipSeekStop() {
        play("st01");
        assertEquals("Morning Pop", title());
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();

        controls.pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        controls.play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // A skip needs idle to run the command and create the new player, then the prepare delay
        // to reach playing; only a title change is checked, since which station comes next is the
        // service's choice.
        controls.skipToNext();
        idle();
        idleFor(PREPARE_MS);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertFalse("Morning Pop".equals(title()));
        controls.skipToPrevious();
        idle();
        idleFor(PREPARE_MS);
        assertEquals("Morning Pop", title());

        // The position is checked as at least 5000, not equal, because playback keeps moving it
        // after the seek.
        controls.seekTo(5000);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertTrue(controller.getPlaybackState().getPosition() >= 5000);

        controls.stop();
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void notificationWhilePlayingActsAndShowsArt() {
        play("st01");
        assertEquals(MediaNotificationManager.NOTIFICATION_ID,
                shadowOf(service).getLastForegroundNotificationId());
        Notification n = notification();
        assertEquals("Morning Pop", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification carries three actions; below, index 1 toggles pause and play and index
        // 2 skips to the next station.
        assertEquals(3, n.actions.length);
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ListRadioActivity.class.getName(), content.getComponent().getClassName());
        assertTrue(content.getBooleanExtra("com.bradalio.radio.EXTRA_START_FULLSCREEN", false));

        // the station's logo arrives and the notification shows it
        final String logo = server.getBaseUrl() + "/logo/st01.png";
        // The logo loads off the main thread, so await polls the loader's cache; the idle
        // afterwards runs the notification rebuild, and the width check shows the large icon is
        // the loaded bitmap.
        await(() -> ArtworkLoader.getInstance().getCachedBitmap(logo) != null);
        idle();
        assertEquals(32, notification().getLargeIcon().getBitmap().getWidth());

        // pause, then play, then next from the notification
        sendAction(notification(), 1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        sendAction(notification(), 1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        sendAction(notification(), 2);
        idleFor(PREPARE_MS);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertFalse("Morning Pop".equals(title()));

        // swiping the notification away stops playback
        try {
            // The delete intent fires as if the user swiped the notification away; its
            // PendingIntent failure is turned into a test failure.
            notification().deleteIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    private static void sendAction(Notification n, int index) {
        try {
            n.actions[index].actionIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void audioFocusNoisyAndMediaButtons() {
        play("st01");
        // play must already have requested audio focus; the listener is taken from the last
        // request made to the shadow AudioManager.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                        .getLastAudioFocusRequest().listener;
        // A duckable loss lowers the player's volume to 0.2 without pausing; a transient loss
        // pauses; a regain resumes and puts the volume back to 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0.001f);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.001f);

        // headphones pulled
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // The noisy broadcast's pause is checked only after the queued started-service commands
        // are delivered to the service.
        deliverStartedCommands();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // a media button, as MediaButtonReceiver hands it to the service
        service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), 0, 1);
        // The media button is handed straight to onStartCommand, so only an idle is needed before
        // the state changes.
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void lastPlayedSleepTimerAndReconnection() {
        String mediaId = mediaIdOf("st01");
        // the stream cannot be reached: playing fails with an error
        ShadowMediaPlayer.addException(DataSource.toDataSource(streamUrl("st01")), new IOException("offline"));
        controller.getTransportControls().playFromMediaId(mediaId, null);
        idle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, state());
        assertEquals(mediaId, PreferenceManager.getDefaultSharedPreferences(app)
                .getString("key_current_music", null));
        assertEquals(String.valueOf(streamUrl("st01").hashCode()),
                RadioApplication.getAppComponent().getStationRepository().getLastPlayedIds().iterator().next());

        // the network comes back: the station plays again
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl("st01")),
                new ShadowMediaPlayer.MediaInfo(3_600_000, PREPARE_MS));
        // The connectivity broadcast makes the service retry the station that failed; idle
        // delivers it and the prepare delay lets the new player reach playing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        idleFor(PREPARE_MS);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // the sleep timer stops it, and nothing is left to resume
        app.sendBroadcast(new Intent("com.bradalio.radio.Intent.MESSAGE_SLEEP"));
        // After the sleep broadcast the saved media id becomes "none", so there is no station left
        // to resume.
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("key_current_music", null));
    }

    @Test
    public void restartedServiceResumesTheStation() {
        play("st01");
        // the process was killed while playing; the system starts the service again
        MusicService restarted = Robolectric.buildService(MusicService.class).create().get();
        // A null intent is what the system passes when it restarts a service; the 2000 ms advance
        // lets work the service schedules on the main looper run, then the prepare delay lets the
        // resumed station reach playing.
        restarted.onStartCommand(null, 0, 1);
        idleFor(2000);
        idleFor(PREPARE_MS);
        PlaybackStateCompat resumed = restarted.mediaSession.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, resumed.getState());
        assertEquals("Morning Pop", restarted.mediaSession.getController().getMetadata()
                .getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    @Test
    public void themeChangePausesAndPlaysAgain() {
        play("st01");
        // The state is read without idling, so the pause and the notification's removal happen
        // within post; idleFor(64) then lets the delayed replay run.
        EventBus.getDefault().post(MusicService.MusicEvent.CHANGE_TEME);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertNull(notification());
        idleFor(64);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertNotNull(notification());
    }

    @Test
    public void castSessionTakesPlaybackAndGivesItBack() {
        // The extra that reserves a slot for the skip-next action is checked before anything
        // plays.
        assertTrue(controller.getExtras().getBoolean(
                "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT"));
        play("st01");
        CastSession session = new CastSession(new CastDevice("Living Room TV"));
        // Starting a session moves playback to CastPlayback, which loads the same stream URL on
        // the remote client and stays playing; the device name appears in the session extras and
        // in the notification's subtext.
        CastContext.getSharedInstance(app).getSessionManager().startSession(session);
        idle();
        assertTrue(service.playbackManager.getPlayback() instanceof CastPlayback);
        assertEquals(streamUrl("st01"), session.getRemoteMediaClient().getMediaInfo().getContentId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("Living Room TV", controller.getExtras().getString("com.bradalio.radio.CAST_NAME"));
        Notification n = notification();
        assertEquals("Casting to Living Room TV", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // stop casting from the notification: back to the local player, paused
        sendAction(n, n.actions.length - 1);
        deliverStartedCommands();
        assertTrue(service.playbackManager.getPlayback() instanceof LocalPlayback);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertNull(controller.getExtras().getString("com.bradalio.radio.CAST_NAME"));

        // Android Auto connects
        app.sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS")
                .putExtra("media_connection_status", "media_connected"));
        idle();
        // The car status broadcast with the connected value sets the service's flag once idle
        // delivers it.
        assertTrue(service.isConnectedToCar);
    }
}
