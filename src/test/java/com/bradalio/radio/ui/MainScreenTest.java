/*
 * Exercises the list screen as a user reaches it from the launcher: the catalogue rows, playing
 * from a row, search, favourites, a lost connection, returning from the genre and theme screens,
 * the menu and the notification intent. secondLaunch binds the service, throws away the first
 * launch, builds the list from the second and waits for rows, and every test starts from it.
 * TestSupport.titles and page address pages by index: 0 is the full list, 1 the favourites and 2
 * the last played, as the tests use them. playRow registers the station's stream URLs with
 * ShadowMediaPlayer before tapping, because playback reaches STATE_PLAYING only for sources the
 * shadow knows.
 */
package com.bradalio.radio.ui;

import static com.bradalio.radio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.SystemMediaSessions;
import com.bradalio.radio.TestSupport;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.util.CategoryPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/** The main screen's jobs, reached as the app reaches them: the launcher, then the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class MainScreenTest {

    // The Robolectric application, used for preferences, strings, system services and recorded
    // activity starts.
    private Application app;

    @Before
    public void setUp() {
        // The server and cloud are set before secondLaunch binds the service, because binding
        // loads the catalogue.
        TestSupport.resetCloud();
        TestSupport.useStationServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The host binds the service (its binder is handed to the shadow application), which loads the
     * catalogue; the first launch shows the instruction, the second one lands on the list.
     */
    private ActivityController<ListRadioActivity> secondLaunch() {
        TestSupport.bindMusicService();
        TestSupport.launchFromLauncher();
        Intent second = TestSupport.launchFromLauncher();
        // Checks that the second launch routes to the list; the first launch's intent is not used.
        assertEquals(ListRadioActivity.class.getName(), second.getComponent().getClassName());
        ActivityController<ListRadioActivity> controller =
                Robolectric.buildActivity(ListRadioActivity.class, second).setup();
        // Returns only after page 0 has at least one title, so callers can look rows up straight
        // away.
        waitUntil(() -> TestSupport.titles(controller.get(), 0).size() > 0);
        return controller;
    }

    // Null until the activity has connected to the media session.
    private static MediaControllerCompat controller(ListRadioActivity activity) {
        return MediaControllerCompat.getMediaController(activity);
    }

    /** Taps the row of the station and waits until the session plays it. */
    private static MediaBrowserCompat.MediaItem playRow(ListRadioActivity activity, String title) {
        StationListFragment page = TestSupport.page(activity, 0);
        // The title must already be on page 0; otherwise indexOf gives -1 and getItem fails.
        int index = TestSupport.titles(activity, 0).indexOf(title);
        MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) page.adapter.getItem(index);
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // the device's part: MediaPlayer can open the station's streams
        Station station = provider.getTrackInfo(CategoryPath.getPayload(item.getMediaId()));
        // Both the main URL and each bitrate URL get a one-hour (3_600_000 ms) duration, since the
        // service may open any of them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getUrl()), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        for (Station.Bitrate bitrate : station.getBitrates()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bitrate.getUrl()), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        waitUntil(() -> page.recyclerView.findViewHolderForAdapterPosition(index) != null);
        page.recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The null check lets the wait poll before the first playback state arrives.
        waitUntil(() -> controller(activity).getPlaybackState() != null
                && controller(activity).getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        return item;
    }

    @Test
    public void secondLaunchShowsTheCataloguesStations() {
        ListRadioActivity activity = secondLaunch().get();

        List<String> shown = TestSupport.titles(activity, 0);
        List<String> expected = new ArrayList<>();
        // The expected titles come from the provider's root children, so the list must show the
        // same stations in the same order.
        for (MediaBrowserCompat.MediaItem item : RadioApplication.getAppComponent().getMusicProvider()
                .loadChildren("__ROOT__", null)) {
            expected.add(item.getDescription().getTitle().toString());
        }
        assertEquals(expected, shown);
        assertTrue(shown.contains("Rock Wave"));
        // the rows show the station's title
        StationListFragment page = TestSupport.page(activity, 0);
        // Rows are laid out after the data arrives, so the first holder is awaited before it is
        // read.
        waitUntil(() -> page.recyclerView.findViewHolderForAdapterPosition(0) != null);
        View row = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shown.get(0), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // the rating prompt starts counting when the main screen starts
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("LAST_TIME_ACTIVE_ACTION"));
    }

    @Test
    public void tappingARowPlaysItInTheMiniPlayerAndOnTheLastPlayedPage() {
        ListRadioActivity activity = secondLaunch().get();

        playRow(activity, "Morning Pop");

        View controls = activity.findViewById(R.id.controls_container);
        // The mini player shows once playback starts, with the played station's title.
        waitUntil(() -> controls.getVisibility() == View.VISIBLE);
        TextView title = (TextView) controls.findViewById(R.id.title);
        assertEquals("Morning Pop", title.getText().toString());
        StationListFragment page = TestSupport.page(activity, 0);
        View row = page.recyclerView.findViewHolderForAdapterPosition(TestSupport.titles(activity, 0).indexOf("Morning Pop")).itemView;
        // The playing row's equaliser view carries the "playing" content description.
        assertEquals(app.getString(R.string.state_playing), row.findViewById(R.id.play_eq).getContentDescription());
        // Page 2 gets the played station asynchronously.
        waitUntil(() -> TestSupport.titles(activity, 2).contains("Morning Pop"));
    }

    @Test
    public void searchNarrowsTheList() {
        ListRadioActivity activity = secondLaunch().get();
        waitUntil(() -> activity.optionsMenu != null);
        SearchView search = (SearchView) activity.optionsMenu.findItem(R.id.action_search).getActionView();

        // Passing true submits the query. The upper-case "ROCK" still matches "Rock Wave" and
        // nothing else, so the filter ignores case.
        search.setQuery("ROCK", true);

        assertEquals(1, TestSupport.titles(activity, 0).size());
        assertEquals("Rock Wave", TestSupport.titles(activity, 0).get(0));
    }

    @Test
    public void aStationWithoutACommentShowsItsOwnNameInTheMiniPlayer() throws Exception {
        // Removes one station's comment field from the served JSON, so that station has no comment
        // when it plays.
        TestSupport.serveEditedCatalogue(json -> json.replace("\"comment_station\": \"Classic and modern rock\", ", ""));
        try {
            ListRadioActivity activity = secondLaunch().get();
            // Morning Pop plays first so the title must change to Rock Wave, which proves the
            // fallback text is really set.
            playRow(activity, "Morning Pop");
            playRow(activity, "Rock Wave");
            TextView title = (TextView) activity.findViewById(R.id.controls_container).findViewById(R.id.title);
            waitUntil(() -> "Rock Wave".equals(title.getText().toString()));
        } finally {
            // Clears the stations.data property even when an assertion fails, so later tests see
            // the normal catalogue.
            System.clearProperty("stations.data");
        }
    }

    @Test
    public void miniPlayerFavouriteButtonTogglesTheFavouritesPage() {
        ListRadioActivity activity = secondLaunch().get();
        playRow(activity, "Rock Wave");
        View favourite = activity.findViewById(R.id.controls_container).findViewById(R.id.imageViewSetFavorite);
        // Rock Wave must start off the favourites page for the toggle to be visible.
        assertFalse(TestSupport.titles(activity, 1).contains("Rock Wave"));

        // Each click adds or removes the station; page 1 updates asynchronously, so each change is
        // awaited.
        favourite.performClick();
        waitUntil(() -> TestSupport.titles(activity, 1).contains("Rock Wave"));

        favourite.performClick();
        waitUntil(() -> !TestSupport.titles(activity, 1).contains("Rock Wave"));
    }

    @Test
    public void losingTheConnectionShowsTheErrorInTheList() {
        ListRadioActivity activity = secondLaunch().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // the system's sticky broadcast on registration, then the loss
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast before the network is removed.
        shadowOf(Looper.getMainLooper()).idle();
        // A null active network is the disconnected state that the next broadcast reports.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        StationListFragment page = TestSupport.page(activity, 0);
        // The error view on page 0 becomes visible with the no-connection message.
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertEquals(app.getString(R.string.error_no_connection),
                ((TextView) page.errorView.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void comingBackAfterAGenreAndThemeChangeShowsTheChangedList() {
        ActivityController<ListRadioActivity> list = secondLaunch();
        // Pausing and stopping the list stands in for leaving it to open the genre and theme
        // screens.
        list.pause().stop();
        // what the genres and theme screens save before they return to the list
        RadioApplication.getAppComponent().getGenreFilter().setGenres(EnumSet.of(Genre.Rock));
        // commit writes the theme synchronously, so the resumed activity reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("key_preference_idx_theme", R.style.AppThemeGreen).commit();

        // they return with CLEAR_TOP | SINGLE_TOP (restart also starts)
        list.restart();
        // With SINGLE_TOP the intent reaches the existing activity through onNewIntent instead of
        // creating a new one.
        list.newIntent(new Intent(app, ListRadioActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        list.resume();

        // With only Genre.Rock selected, Rock Wave is the single station left.
        waitUntil(() -> TestSupport.titles(list.get(), 0).equals(Collections.singletonList("Rock Wave")));
        // The activity's theme must resolve the same colorPrimary as a wrapper built on
        // AppThemeGreen, so the saved theme took effect.
        assertEquals(colorPrimary(new ContextThemeWrapper(app, R.style.AppThemeGreen)), colorPrimary(list.get()));
    }

    private static int colorPrimary(Context context) {
        TypedValue value = new TypedValue();
        // The true argument follows attribute references until a final value, so data holds the
        // colour itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        ListRadioActivity activity = secondLaunch().get();
        waitUntil(() -> activity.optionsMenu != null);
        Menu menu = activity.optionsMenu;
        // ids and screens are parallel arrays: position i of ids must open the activity at
        // position i of screens.
        int[] ids = {R.id.action_select_genres, R.id.action_select_languages, R.id.action_select_bitrate,
                R.id.action_select_radio_theme, R.id.action_select_theme, R.id.action_my_records,
                R.id.action_now_playing, R.id.action_sign_in, R.id.action_settings, R.id.action_about};
        Class<?>[] screens = {SelectGenresActivity.class, SelectLanguagesActivity.class,
                SelectBitrateActivity.class, SelectRadioThemeActivity.class, SelectThemeActivity.class,
                RecordsActivity.class, PlaceholderActivity.class, SignInActivity.class,
                SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(menu.performIdentifierAction(ids[i], 0));
            // Each item starts exactly one activity, so the next recorded start belongs to that
            // item.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // The purchase item is visible exactly when ads are not disabled.
        assertEquals(!RadioApplication.isAdsDisabled(),
                menu.findItem(R.id.action_purchase_ads_disable).isVisible());
    }

    @Test
    public void notificationIntentOpensTheFullScreenPlayer() {
        ActivityController<ListRadioActivity> list = secondLaunch();
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "st03")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Jazz Abend").build();
        // Built like the playback notification's content intent: SINGLE_TOP plus the
        // start-fullscreen flag and the media description.
        Intent content = new Intent(app, ListRadioActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(ListRadioActivity.EXTRA_START_FULLSCREEN, true)
                .putExtra(ListRadioActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION, metadata.getDescription());

        // newIntent delivers the intent to the running list, which forwards it to the full-screen
        // player.
        list.newIntent(content);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The description travels on as a parcelable extra, so the player gets the title from the
        // notification.
        MediaDescriptionCompat description =
                started.getParcelableExtra(ListRadioActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION);
        assertNotNull(description);
        assertEquals("Jazz Abend", description.getTitle().toString());
    }
}
