/*
 * Drives the app's secondary screens end to end under Robolectric. Each test starts the station
 * list, opens a screen through the list's options menu, acts on it, then brings the list back and
 * checks the effect on the list, the stored preferences, the music provider or the playback
 * service. The helpers open and back run the list's lifecycle by hand: it is paused and stopped
 * before the screen is built, and restarted and resumed after the screen finishes, with any intent
 * the screen sent to the list replayed first. Tests share state through the default
 * SharedPreferences and the application component's provider and genre filter. The rating and
 * sign-in tests drive dialogs and the account picker's result directly, not through other apps.
 */
package com.bradalio.radio.ui;

import static com.bradalio.radio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.SystemMediaSessions;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.TestSupport;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.util.CategoryPath;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The filter, theme, settings, about and rating screens, reached from the list's menu after a start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class ScreensTest {

    private Application app;
    private SharedPreferences prefs;
    // Controller of the list built by startList; every helper reads it, so each test must call
    // startList before opening any screen.
    private ActivityController<ListRadioActivity> list;

    @Before
    public void setUp() {
        TestSupport.resetCloud();
        TestSupport.useStationServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.bindMusicService();
    }

    /** Second start from the launcher (the first shows the instruction): the list with its stations. */
    private ListRadioActivity startList() {
        // The first launcher start is built and dropped. Per the method's doc, that first start is
        // the one that shows the instruction, so the activity set up next comes from the second
        // start and lands on the list.
        TestSupport.launchFromLauncher();
        list = Robolectric.buildActivity(ListRadioActivity.class, TestSupport.launchFromLauncher()).setup();
        // Stations arrive asynchronously, so setup alone does not guarantee rows; waiting for a
        // non-empty first page keeps later indexOf and clickRow calls from running against an
        // empty list.
        waitUntil(() -> !titles(0).isEmpty());
        return list.get();
    }

    // Titles of the list's page with the given index, read through TestSupport; every test here
    // passes 0.
    private List<String> titles(int number) {
        return TestSupport.titles(list.get(), number);
    }

    /** Opens the screen of a menu item of the list, which goes to the background. */
    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        // The activity fills in optionsMenu some time after setup, so the helper waits rather than
        // asserting at once.
        waitUntil(() -> list.get().optionsMenu != null);
        assertTrue(list.get().optionsMenu.performIdentifierAction(menuItem, 0));
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // is checked once and a later call sees only newer ones.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The list is paused and stopped before the screen is built, the order Android uses when a
        // new activity covers another; back() reverses it with restart and resume.
        list.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen has left: the list comes back (brought forward by the screen's intent, if any). */
    private void back(Activity screen) {
        // The screen must have finished itself; this helper only replays the return to the list.
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Screens that bring the list forward leave an intent; it is delivered through newIntent
        // while the list is still stopped, before restart. Screens that only finish leave none,
        // and the list simply restarts.
        if (intent != null) {
            assertEquals(ListRadioActivity.class.getName(), intent.getComponent().getClassName());
            list.newIntent(intent);
        }
        list.restart().resume();
    }

    private static void clickRow(RecyclerView rows, int position) {
        // A RecyclerView creates holders only after layout, which can follow late data, so the
        // helper waits until the row at that adapter position exists before clicking its item
        // view.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void genresYesFiltersTheListCancelLeavesIt() {
        startList();
        assertTrue(titles(0).containsAll(Arrays.asList("Morning Pop", "Rock Wave")));

        // Row 0 is the catch-all entry; row 2 is then ticked and cancelled, so the earlier
        // selection must survive.
        SelectGenresActivity genres = open(R.id.action_select_genres, SelectGenresActivity.class);
        ListView rows = genres.findViewById(R.id.listViewGenres);
        assertEquals("All", ((TextView) rows.getChildAt(0).findViewById(R.id.textNameGenre)).getText());
        rows.performItemClick(rows.getChildAt(2), 2, 2);   // Rock
        genres.findViewById(R.id.id_cancel).performClick();
        back(genres);
        // After Cancel a station that is not Rock is still listed, showing the tick was discarded.
        waitUntil(() -> titles(0).contains("Morning Pop"));

        genres = open(R.id.action_select_genres, SelectGenresActivity.class);
        rows = genres.findViewById(R.id.listViewGenres);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        genres.findViewById(R.id.id_yes).performClick();
        back(genres);
        // The same tick confirmed with Yes leaves exactly one station, so the filter replaces the
        // list rather than adding to it.
        waitUntil(() -> titles(0).equals(Arrays.asList("Rock Wave")));
    }

    @Test
    public void languagesYesAddsTheLanguagesStations() {
        startList();
        // This station appears only once German is among the enabled languages; the wait after
        // back covers the list reloading.
        assertFalse(titles(0).contains("Jazz Abend"));

        SelectLanguagesActivity languages = open(R.id.action_select_languages, SelectLanguagesActivity.class);
        RecyclerView rows = languages.findViewById(R.id.list_languages);
        clickRow(rows, 2);   // German
        languages.findViewById(R.id.id_yes).performClick();
        back(languages);

        waitUntil(() -> titles(0).contains("Jazz Abend"));
    }

    @Test
    public void bitrateYesDropsTheStationsOutsideTheEnabledRanges() {
        startList();
        waitUntil(() -> titles(0).contains("Kids Tales"));   // 96 kbps

        SelectBitrateActivity bitrates = open(R.id.action_select_bitrate, SelectBitrateActivity.class);
        RecyclerView rows = bitrates.findViewById(R.id.list_bitrate);
        // Kids Tales has only a 96 kbps stream, so it drops. Morning Pop stays through its 128
        // kbps stream, which shows a station is kept when any of its bitrates falls in an enabled
        // range.
        clickRow(rows, 1);   // below 128 kbps: off
        bitrates.findViewById(R.id.id_yes).performClick();
        back(bitrates);

        // Morning Pop streams at 64 and 128 kbps, Rock Wave at 192.
        waitUntil(() -> !titles(0).contains("Kids Tales") && titles(0).contains("Morning Pop")
                && titles(0).contains("Rock Wave"));
    }

    private int playbackState() {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(list.get()).getPlaybackState();
        // -1 means no state has been published yet; every PlaybackStateCompat state is zero or
        // above, so it cannot clash.
        return state == null ? -1 : state.getState();
    }

    @Test
    public void pickedThemeIsStoredReachesTheServiceAndShowsOnTheList() {
        startList();
        int index = titles(0).indexOf("Rock Wave");
        // The row's media id is a category path; its payload is the station id the provider looks
        // up.
        String id = CategoryPath.getPayload(((MediaBrowserCompat.MediaItem) TestSupport.page(list.get(), 0).adapter.getItem(index)).getMediaId());
        Station station = RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(id);
        // ShadowMediaPlayer only prepares data sources it has info for. Giving the main url and
        // every bitrate url a one-hour duration with no preparation delay lets the service play
        // whichever stream it picks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getUrl()), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        for (Station.Bitrate bitrate : station.getBitrates()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bitrate.getUrl()), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        clickRow(TestSupport.page(list.get(), 0).recyclerView, index);
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING);

        SelectRadioThemeActivity themes = open(R.id.action_select_radio_theme, SelectRadioThemeActivity.class);
        // Opening the theme screen alone leaves playback running; only the pick below pauses it.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        clickRow(themes.findViewById(R.id.list_theme), 1);   // Green
        // The stored index is the style resource itself, not a row number, and the primary colour
        // is stored next to it.
        assertEquals(R.style.AppThemeGreen, prefs.getInt("key_preference_idx_theme", 0));
        assertEquals(app.getResources().getColor(R.color.colorPrimaryGreen),
                prefs.getInt("colorPrimaryTheme", 0));
        // Picking a theme also reaches the playback service, which pauses; this happens
        // asynchronously, hence the wait.
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PAUSED);   // the service took the event
        back(themes);

        // recreate rebuilds the list so it applies the stored style; colorPrimary must then
        // resolve to the green colour.
        list.recreate();
        TypedArray colors = list.get().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        assertEquals(app.getResources().getColor(R.color.colorPrimaryGreen), colors.getColor(0, 0));

        // The picture themes write the same preference key, so picking one replaces the green
        // theme's index.
        SelectThemeActivity pictures = open(R.id.action_select_theme, SelectThemeActivity.class);
        clickRow(pictures.findViewById(R.id.container).findViewById(R.id.list_theme), 1);   // Lion
        assertEquals(R.style.AppThemeLion, prefs.getInt("key_preference_idx_theme", 0));
        back(pictures);
    }

    // Reads the favourites category straight from the provider, bypassing the UI, so the scope
    // setting is seen without reloading the list.
    private static List<String> favouritesView(MusicProvider provider) {
        List<String> result = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : provider.loadChildren("__BY_GENRE__/Favorites", null)) {
            result.add(item.getDescription().getTitle().toString());
        }
        return result;
    }

    @Test
    public void favouritesScopeSwitchLimitsTheFavouritesViewToTheGenres() {
        startList();
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // Every station on the first page is made a favourite, and the genre filter is narrowed to
        // Pop. With the scope switch still off, the favourites view ignores the filter, so Rock
        // Wave is present.
        for (int i = 0; i < TestSupport.page(list.get(), 0).adapter.getItemCount(); i++) {
            String id = ((MediaBrowserCompat.MediaItem) TestSupport.page(list.get(), 0).adapter.getItem(i)).getMediaId();
            provider.setFavorite(CategoryPath.getPayload(id), true);
        }
        RadioApplication.getAppComponent().getGenreFilter().setGenres(EnumSet.of(Genre.Pop));
        assertTrue(favouritesView(provider).contains("Rock Wave"));

        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class);
        // The settings fragment is added by a posted transaction, so the main looper is drained
        // before its list view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView preferences = settings.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);
        preferences.performItemClick(null, 1, 1);   // favorites_scope_switch
        assertTrue(prefs.getBoolean("favorites_scope_switch", false));
        settings.onBackPressed();
        back(settings);

        // With the switch on, only favourites inside the Pop filter remain, which leaves Morning
        // Pop alone.
        assertEquals(Arrays.asList("Morning Pop"), favouritesView(provider));
    }

    @Test
    public void aboutShowsVersionBuildAndTheCataloguesStationCount() {
        startList();
        AboutActivity about = open(R.id.action_about, AboutActivity.class);
        // The count comes from the same provider the About screen reads, so the text must match
        // whatever catalogue the station server supplied; count > 0 rules out agreeing on an empty
        // catalogue.
        int count = RadioApplication.getAppComponent().getMusicProvider().countTracks();
        assertTrue(count > 0);
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals("Build: 1", ((TextView) about.findViewById(R.id.textViewNumberBuild)).getText().toString());
        assertEquals("Stations: " + count,
                ((TextView) about.findViewById(R.id.textViewCountStation)).getText().toString());
        about.onBackPressed();
        back(about);
    }

    private RatingDialog dialog(String tag) {
        // Dialog fragments are committed asynchronously, so the lookup by tag waits until the
        // fragment is attached.
        waitUntil(() -> list.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (RatingDialog) list.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    // Fakes the prompt schedule by storing an action and back-dating its time by the given number
    // of days from the current clock. commit writes synchronously, so the checkRatingPrompt call
    // that follows reads the new values.
    private void lastActionDaysAgo(String action, int days) {
        prefs.edit().putString("ACTIVE_ACTION", action).putLong("LAST_TIME_ACTIVE_ACTION",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    @Test
    public void ratingPromptFollowsItsScheduleAndEachButtonDoesItsJob() {
        // Prompted 15 days after the first start: rate opens the store page.
        lastActionDaysAgo("NONE", 15);
        startList();
        RatingDialog rating = dialog("RatingDialog");
        rating.getView().findViewById(R.id.button_rating).performClick();
        // The rate click's effect is posted, so the looper is drained before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bradalio.radio",
                store.getDataString());
        // RATING becomes the stored action, which starts the next waiting period.
        assertEquals("RATING", prefs.getString("ACTIVE_ACTION", null));

        // Not again within 14 days; after that the share prompt: later, then share.
        RatingDialog.checkRatingPrompt(list.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.get().getSupportFragmentManager().findFragmentByTag("RatingDialog2"));
        lastActionDaysAgo("RATING", 15);
        RatingDialog.checkRatingPrompt(list.get());
        // The share prompt uses the tag RatingDialog2. Later records SEND_FRIEND_LATER, and the
        // prompt is back once that is six days old, so this wait is shorter than the one after
        // rating.
        dialog("RatingDialog2").getView().findViewById(R.id.button_later).performClick();
        assertEquals("SEND_FRIEND_LATER", prefs.getString("ACTIVE_ACTION", null));
        shadowOf(Looper.getMainLooper()).idle();
        lastActionDaysAgo("SEND_FRIEND_LATER", 6);
        RatingDialog.checkRatingPrompt(list.get());
        dialog("RatingDialog2").getView().findViewById(R.id.button_send_friend).performClick();
        // Sharing goes through a chooser that wraps the real send intent, so the text is read from
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to internet radio with " + app.getString(R.string.app_name)
                + ". Get it here: https://play.google.com/store/apps/details?id=com.bradalio.radio",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("SEND_FRIEND", prefs.getString("ACTIVE_ACTION", null));

        // "Did not like" opens the remark mode; sending composes the mail for the mail app.
        Intent mail = new Intent(Intent.ACTION_SEND).setType("plain/text");
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new android.content.pm.ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, gmail);
        // A REMARK_LATER that is 31 days old brings the rating dialog back.
        lastActionDaysAgo("REMARK_LATER", 31);
        RatingDialog.checkRatingPrompt(list.get());
        // Did not like records RATING_LATER and replaces the rating dialog with the second dialog,
        // where the remark is written.
        dialog("RatingDialog").getView().findViewById(R.id.button_did_not_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RATING_LATER", prefs.getString("ACTIVE_ACTION", null));
        View remark = dialog("RatingDialog2").getView();
        remark.findViewById(R.id.button_write_remark).performClick();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.layoutRemark).getVisibility());
        ((TextView) remark.findViewById(R.id.editTextRemark)).setText("More jazz, please");
        remark.findViewById(R.id.imageButtonSendRemark).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
        assertEquals("feedback@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The typed remark goes at the end of the mail body, after a newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nMore jazz, please"));
        assertEquals("SEND_REMARK", prefs.getString("ACTIVE_ACTION", null));

        // "No, thanks" ends the prompts.
        lastActionDaysAgo("SEND_REMARK", 31);
        RatingDialog.checkRatingPrompt(list.get());
        dialog("RatingDialog").getView().findViewById(R.id.button_did_not_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog("RatingDialog2").getView().findViewById(R.id.button_no_thanks).performClick();
        assertEquals("REMARK_NO_THANKS", prefs.getString("ACTIVE_ACTION", null));
        shadowOf(Looper.getMainLooper()).idle();
        // Even 100 days after REMARK_NO_THANKS the check shows no rating dialog.
        lastActionDaysAgo("REMARK_NO_THANKS", 100);
        RatingDialog.checkRatingPrompt(list.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.get().getSupportFragmentManager().findFragmentByTag("RatingDialog"));
    }

    /** Opens the sign-in screen from the list, taps the button and answers the account picker. */
    private SignInActivity signIn(int resultCode, Intent answer) {
        SignInActivity signIn = open(R.id.action_sign_in, SignInActivity.class);
        ((ViewGroup) signIn.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.progressBarSignIn).getVisibility());
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Auth.ACTION_SIGN_IN, picker.getAction());
        // The picker request must carry the web client id from resources as serverClientId.
        assertEquals(app.getString(R.string.default_web_client_id), picker.getStringExtra("serverClientId"));
        // The chosen answer is fed back as the picker's activity result; draining the looper then
        // lets the result handler run.
        shadowOf(signIn).receiveResult(picker, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return signIn;
    }

    // Builds the picker's answer: an account carrying the given id token, with fixed test values
    // in its other fields.
    private static Intent account(String idToken) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT,
                GoogleSignInAccount.create("g-42", idToken, "ann@mail.example", "Ann"));
    }

    @Test
    public void signInWithThePickedAccountStoresTheProfileAndOpensTheList() {
        startList();
        SignInActivity signIn = signIn(Activity.RESULT_OK, account(TestSupport.idToken("uid-42", "ann@mail.example", "Ann")));

        // Sign-in finishes asynchronously once the token is exchanged, hence the wait.
        waitUntil(signIn::isFinishing);
        assertEquals("uid-42", FirebaseAuth.getInstance().getCurrentUser().getUid());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ListRadioActivity.class.getName(), next.getComponent().getClassName());
        // A one-element array gives the anonymous listener somewhere to write, and the wait below
        // polls it.
        Object[] profile = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("users").child("uid-42")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        profile[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitUntil(() -> profile[0] != null);
        // The stored profile must include the account's display name.
        assertTrue(profile[0].toString().contains("Ann"));
    }

    @Test
    public void cancelledOrRejectedSignInStaysOnTheScreen() {
        startList();
        SignInActivity cancelled = signIn(Activity.RESULT_CANCELED,
                new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_STATUS, new Status(12501)));
        assertFalse(cancelled.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Nothing was started: a cancelled picker neither signs in nor reopens the list.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A malformed id token gets past the picker but fails authentication; that is reported by
        // a toast and the screen stays open.
        SignInActivity rejected = signIn(Activity.RESULT_OK, account("not-a-token"));
        waitUntil(() -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rejected.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
