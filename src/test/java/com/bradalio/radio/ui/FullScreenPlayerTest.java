/*
 * Drives the full-screen player end to end under Robolectric. Each test plays a station by tapping
 * its row in the list, opens the player through the mini player, then checks the player's views
 * and the media controller's playback state. playFromList sets the shared list field and
 * openFromMiniPlayer reads it, so a test must call them in that order. The duration given to
 * playFromList decides what the player shows: Integer.MAX_VALUE leaves the seek bar hidden, while
 * 600_000 gives a seekable ten-minute stream. Billing test purchases are cleared before and after
 * every test so that one test's purchase does not reach the next.
 */
package com.bradalio.radio.ui;

import static com.bradalio.radio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.SystemMediaSessions;
import com.bradalio.radio.TestSupport;
import com.bradalio.radio.billing.BillingStatus;
import com.bradalio.radio.billing.dialog.PurchaseDialog;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.CategoryPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The full-screen player's jobs, reached from the launcher, the list and the mini player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class FullScreenPlayerTest {

    // The Robolectric application, used to read the next started activity and to get system
    // services such as the notification manager.
    private Application app;
    // Set only by playFromList and read by openFromMiniPlayer, so it is null until a test has
    // played a station.
    private ListRadioActivity list;

    // Cloud and station-server setup run before bindMusicService, because binding loads the
    // catalogue from wherever the server setup points.
    @Before
    public void setUp() {
        // Drops any purchase a previous test registered with ownForTest, so every test starts
        // without premium.
        BillingClient.clearForTest();
        TestSupport.resetCloud();
        TestSupport.useStationServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.bindMusicService();
    }

    // Clears billing again so a purchase made here cannot affect test classes that run afterwards.
    @After
    public void tearDown() {
        BillingClient.clearForTest();
    }

    // Returns the position of the first row whose title matches, or -1. The null checks let
    // waitUntil poll it before the adapter or its items exist. For example, rows ["Morning Pop",
    // "Rock Wave"] with "Rock Wave" give 1.
    private static int indexOf(StationListFragment page, String title) {
        for (int i = 0; page.adapter != null && page.adapter.getItems() != null && i < page.adapter.getItemCount(); i++) {
            if (title.equals(((MediaBrowserCompat.MediaItem) page.adapter.getItem(i)).getDescription().getTitle().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The second launch reaches the list; the row of the title is tapped and played. */
    private void playFromList(String title, int durationMs) {
        // The first launch's intent is thrown away; only the second launch's intent is built into
        // the list activity.
        TestSupport.launchFromLauncher();
        list = Robolectric.buildActivity(ListRadioActivity.class, TestSupport.launchFromLauncher()).setup().get();
        StationListFragment page = TestSupport.page(list, 0);
        // Rows arrive asynchronously from the service, so the lookup below is only valid after
        // this wait.
        waitUntil(() -> indexOf(page, title) >= 0);
        int index = indexOf(page, title);
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // the device's part: MediaPlayer can open the stations' streams
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            Station station = provider.getTrackInfo(CategoryPath.getPayload(
                    ((MediaBrowserCompat.MediaItem) page.adapter.getItem(i)).getMediaId()));
            // MediaInfo takes the duration in milliseconds and a preparation delay of 0, so
            // prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getUrl()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            for (Station.Bitrate bitrate : station.getBitrates()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bitrate.getUrl()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            }
        }
        // A final copy of the index, needed because lambdas can only capture effectively final
        // locals.
        int row = index;
        // A view holder exists only after the RecyclerView has laid out that position.
        waitUntil(() -> page.recyclerView.findViewHolderForAdapterPosition(row) != null);
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The tap only asks the session to play; this wait ensures the session has reached
        // STATE_PLAYING before the helper returns.
        waitUntil(() -> state(list) == PlaybackStateCompat.STATE_PLAYING);
    }

    // Returns -1 while the activity has no controller or no playback state yet.
    // PlaybackStateCompat states are never negative, so -1 matches none of them and polling cannot
    // throw.
    private static int state(android.app.Activity activity) {
        MediaControllerCompat c = MediaControllerCompat.getMediaController(activity);
        return c == null || c.getPlaybackState() == null ? -1 : c.getPlaybackState().getState();
    }

    /** A tap on the mini player starts the full-screen player, which connects to the session. */
    private FullScreenPlayerActivity openFromMiniPlayer() {
        // The controls container becomes visible only once something is playing, so the click
        // below must wait for it.
        View controls = list.findViewById(R.id.controls_container);
        waitUntil(() -> controls.getVisibility() == View.VISIBLE);
        // Clicking the playback-controls fragment's root view starts the full-screen activity.
        list.getFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().performClick();
        // Robolectric records started activities instead of running them, so the test builds the
        // player itself from the recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), started.getComponent().getClassName());
        FullScreenPlayerActivity full = Robolectric.buildActivity(FullScreenPlayerActivity.class, started).setup().get();
        // The new activity connects to the session asynchronously, so its controller appears only
        // after this wait.
        waitUntil(() -> state(full) == PlaybackStateCompat.STATE_PLAYING);
        return full;
    }

    // Reads a TextView's text by id; the caller must pass an id that names a TextView.
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayingStationFromTheMiniPlayerAndTheNotification() {
        // Integer.MAX_VALUE as the duration is the live-stream case checked below.
        playFromList("Morning Pop", Integer.MAX_VALUE);
        FullScreenPlayerActivity full = openFromMiniPlayer();

        assertEquals("Morning Pop", text(full, R.id.line1));
        assertFalse(text(full, R.id.line2).isEmpty());
        // Play/pause is visible and the loading spinner is invisible once the state is playing.
        assertEquals(View.VISIBLE, full.findViewById(R.id.play_pause).getVisibility());
        assertEquals(View.INVISIBLE, full.findViewById(R.id.progressBar1).getVisibility());
        // A non-null drawable shows that the background art was loaded.
        assertNotNull(((android.widget.ImageView) full.findViewById(R.id.background_image)).getDrawable());
        // live stream: no seek bar
        assertEquals(View.GONE, full.findViewById(R.id.seekBar1).getVisibility());

        // the playback notification's content intent reaches the list, which opens the same screen
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously by the service.
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // getSavedIntent reads back the intent wrapped in the notification's PendingIntent.
        Intent content = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Building a list activity from that intent makes it start the full-screen player, which
        // shows up below as the next started activity.
        Robolectric.buildActivity(ListRadioActivity.class, content).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), started.getComponent().getClassName());
        FullScreenPlayerActivity second = Robolectric.buildActivity(FullScreenPlayerActivity.class, started).setup().get();
        // Both player instances reached by different routes show the same title.
        assertEquals(text(full, R.id.line1), text(second, R.id.line1));
    }

    @Test
    public void buttonsActOnPlaybackAndTheSeekBarSeeks() {
        // 600_000 ms is exactly ten minutes, which is why the end label reads "10:00".
        playFromList("Morning Pop", 600_000);
        FullScreenPlayerActivity full = openFromMiniPlayer();
        SeekBar seekBar = (SeekBar) full.findViewById(R.id.seekBar1);
        // the duration arrives with the player's CHANGE_DURATION event
        waitUntil(() -> seekBar.getVisibility() == View.VISIBLE && seekBar.getMax() == 600_000);
        assertEquals("10:00", text(full, R.id.endText));

        // The first click pauses and the second resumes; each state change is awaited before the
        // next click.
        full.findViewById(R.id.play_pause).performClick();
        waitUntil(() -> state(full) == PlaybackStateCompat.STATE_PAUSED);
        full.findViewById(R.id.play_pause).performClick();
        waitUntil(() -> state(full) == PlaybackStateCompat.STATE_PLAYING);

        // 125_000 ms is 2 min 5 s, and the start label shows "02:05" as soon as the progress
        // changes, before any seek.
        seekBar.setProgress(125_000);
        assertEquals("02:05", text(full, R.id.startText));
        // setProgress does not call onStopTrackingTouch, so the listener is called directly; that
        // call is what sends the seek to the controller.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitUntil(() -> MediaControllerCompat.getMediaController(full).getPlaybackState().getPosition() >= 125_000);
        // the progress ticks move the bar and the position label on
        waitUntil(() -> seekBar.getProgress() > 126_000);
        assertNotEquals("02:05", text(full, R.id.startText));

        // Next followed by prev must bring back the same media id, so the queue needs at least two
        // stations.
        String before = MediaControllerCompat.getMediaController(full).getMetadata().getDescription().getMediaId();
        full.findViewById(R.id.next).performClick();
        waitUntil(() -> !before.equals(MediaControllerCompat.getMediaController(full).getMetadata().getDescription().getMediaId()));
        full.findViewById(R.id.prev).performClick();
        waitUntil(() -> before.equals(MediaControllerCompat.getMediaController(full).getMetadata().getDescription().getMediaId()));
    }

    @Test
    public void favouriteButtonMarksTheStation() {
        playFromList("Rock Wave", Integer.MAX_VALUE);
        FullScreenPlayerActivity full = openFromMiniPlayer();
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // currentMediaId is read straight from the activity, and the station starts out not marked
        // as a favourite.
        assertFalse(provider.isFavorite(full.currentMediaId));

        // Each click toggles the flag, and the change is visible in the provider at once, with no
        // wait.
        full.findViewById(R.id.imageViewSetFavorite).performClick();
        assertTrue(provider.isFavorite(full.currentMediaId));
        full.findViewById(R.id.imageViewSetFavorite).performClick();
        assertFalse(provider.isFavorite(full.currentMediaId));
    }

    @Test
    public void recordButtonWithoutPurchaseShowsThePurchaseDialogAndRecordsNothing() {
        playFromList("Morning Pop", Integer.MAX_VALUE);
        FullScreenPlayerActivity full = openFromMiniPlayer();

        // Without premium, the record button opens the purchase dialog under the tag
        // "dialog_billing" instead of recording.
        full.findViewById(R.id.imageViewRec).performClick();
        waitUntil(() -> full.getSupportFragmentManager().findFragmentByTag("dialog_billing") != null);
        PurchaseDialog dialog = (PurchaseDialog) full.getSupportFragmentManager().findFragmentByTag("dialog_billing");
        waitUntil(() -> dialog.getView() != null);
        // the purchase flow ends unpaid
        dialog.getView().findViewById(R.id.purchase_premium).performClick();
        // Idling the main looper lets the billing callbacks of the unpaid flow finish before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();

        String url = RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(full.currentMediaId).getUrl();
        // Neither the cancelled purchase nor a second tap on the record button starts a recording,
        // and ads stay enabled.
        assertFalse(RecordManager.getInstance(app).isActiveRecord(url));
        assertFalse(RadioApplication.isAdsDisabled());
        full.findViewById(R.id.imageViewRec).performClick();
        assertFalse(RecordManager.getInstance(app).isActiveRecord(url));
    }

    @Test
    public void purchaseDisablesAdsHidesTheMenuItemAndUnlocksRecording() {
        playFromList("Morning Pop", Integer.MAX_VALUE);
        // the main screen's purchase item opens the purchase dialog
        waitUntil(() -> list.optionsMenu != null);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(list.optionsMenu.performIdentifierAction(R.id.action_purchase_ads_disable, 0));
        waitUntil(() -> list.getSupportFragmentManager().findFragmentByTag("dialog_billing") != null);
        // The list's purchase dialog stays open while the full-screen player opens a dialog of its
        // own.
        FullScreenPlayerActivity full = openFromMiniPlayer();
        full.findViewById(R.id.imageViewRec).performClick();
        waitUntil(() -> full.getSupportFragmentManager().findFragmentByTag("dialog_billing") != null);
        PurchaseDialog dialog = (PurchaseDialog) full.getSupportFragmentManager().findFragmentByTag("dialog_billing");
        waitUntil(() -> dialog.getView() != null);

        // the test's own call buys premium on the billing stand-in; the buy button then reads it back
        BillingClient.ownForTest(BillingClient.SkuType.INAPP, BillingStatus.SKU_PREMIUM);
        dialog.getView().findViewById(R.id.purchase_premium).performClick();
        // A completed purchase sets both the in-memory flag and the KEY_RESULT_ADS_DISABLE
        // preference, then closes the dialog.
        waitUntil(() -> RadioApplication.isAdsDisabled());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_RESULT_ADS_DISABLE", false));
        waitUntil(() -> full.getSupportFragmentManager().findFragmentByTag("dialog_billing") == null);

        String url = RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(full.currentMediaId).getUrl();
        full.findViewById(R.id.imageViewRec).performClick();
        // With premium, a tap starts the recording at once, so no wait is needed before this
        // check.
        assertTrue(RecordManager.getInstance(app).isActiveRecord(url));
        RecordManager records = RecordManager.getInstance(app);
        // Waits until the recording has a start time, so the second tap finds it running and shows
        // the save dialog.
        waitUntil(() -> records.getRecord(url) != null && records.getRecord(url).getStartRecord() != null);
        // a second tap asks to save the recording, which stops it
        full.findViewById(R.id.imageViewRec).performClick();
        waitUntil(() -> full.getSupportFragmentManager().findFragmentByTag("FixedRecordDialog") != null);
        ((android.support.v7.app.AlertDialog) ((FixedRecordDialog) full.getSupportFragmentManager()
                .findFragmentByTag("FixedRecordDialog")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button ends the recording asynchronously.
        waitUntil(() -> !RecordManager.getInstance(app).isActiveRecord(url));

        // the main screen's purchase item is gone
        ListRadioActivity again = Robolectric.buildActivity(ListRadioActivity.class, TestSupport.launchFromLauncher()).setup().get();
        waitUntil(() -> again.optionsMenu != null);
        assertFalse(again.optionsMenu.findItem(R.id.action_purchase_ads_disable).isVisible());
    }
}
