/*
 * Tests recording a stream and the records library, starting from the launcher. setUp serves a
 * catalogue with two extra stations, one HLS and one unreachable, and resets billing, the cloud
 * and process statics. tearDown removes that catalogue and resets the statics again. launch()
 * binds the music service the first time it is called in a test and keeps it in service;
 * playFromList and openPlayer build on launch(). openPlayer registers premium first, because
 * recording needs the purchase. Results are checked in three places: RecordManager, the files in
 * the "StreamStorage" directory and the records DAO. The offline tests seed records with
 * startRecording, then restart the app without a network so that the list shows local records.
 */
package com.bradalio.radio.ui;

import static com.bradalio.radio.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.bradalio.radio.MusicService;
import com.bradalio.radio.R;
import com.bradalio.radio.SystemMediaSessions;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.TestSupport;
import com.bradalio.radio.billing.BillingStatus;
import com.bradalio.radio.db.DaoSession;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.FileStorage;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import example.stations.StationServer;

/** Recording a stream and the records library (issue 6), reached from the launcher as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class RecordJobsTest {

    // The Robolectric application, used for storage paths, strings and recorded activity starts.
    private Application app;
    // Set by playFromList on every call and read by openPlayer and the mini-player tests.
    private ListRadioActivity list;
    // Null until launch() binds the service; reset in setUp so each test binds once.
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        // Runs before useStationServer so that the server serves the edited catalogue with the two
        // extra stations.
        addUnrecordableStations();
        BillingClient.clearForTest();
        TestSupport.resetCloud();
        TestSupport.useStationServer();
        app = RuntimeEnvironment.getApplication();
        // Clears static state so that a RecordManager or provider from an earlier test does not
        // leak into this one.
        TestSupport.resetProcessStatics();
        service = null;
    }

    @After
    public void tearDown() {
        BillingClient.clearForTest();
        // Removes the edited catalogue that addUnrecordableStations set up.
        System.clearProperty("stations.data");
        TestSupport.resetProcessStatics();
    }

    // Every call performs a launcher launch, but the service is bound only on the first call, so
    // repeated launches share one service.
    private Intent launch() {
        Intent started = TestSupport.launchFromLauncher();
        if (service == null) {
            // the list binds the media service once the splash has routed, as on a device
            service = TestSupport.bindMusicService();
        }
        return started;
    }

    // Returns -1 while there is no controller or playback state; no PlaybackStateCompat state is
    // negative, so polling cannot throw.
    private static int state(android.app.Activity activity) {
        MediaControllerCompat c = MediaControllerCompat.getMediaController(activity);
        return c == null || c.getPlaybackState() == null ? -1 : c.getPlaybackState().getState();
    }

    /** Opens the list (second launch) and plays the row with the title; returns its position. */
    private int playFromList(String title) {
        // When the start instruction has not been seen yet, callers launch once before this so
        // that this launch lands on the list.
        list = Robolectric.buildActivity(ListRadioActivity.class, launch()).setup().get();
        StationListFragment page = TestSupport.page(list, 0);
        waitUntil(() -> page != null && page.adapter != null && page.adapter.getItemCount() > 0);
        int index = -1;
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // If several rows share the title, the last one wins. Every row's source is registered
        // either way.
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) page.adapter.getItem(i);
            if (title.equals(item.getDescription().getTitle().toString())) {
                index = i;
            }
            // the device's player knows every source (a long stream)
            String source = provider.getTrackWithArt(CategoryPath.getPayload(item.getMediaId())).getString("__SOURCE__");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        int row = index;
        // The catalogue has extra stations, so the row may be off screen and would get no view
        // holder without scrolling.
        page.recyclerView.scrollToPosition(row);
        waitUntil(() -> page.recyclerView.findViewHolderForAdapterPosition(row) != null);
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitUntil(() -> state(list) == PlaybackStateCompat.STATE_PLAYING);
        return row;
    }

    /** With premium bought by the test, plays the station and opens the full-screen player from the mini player. */
    private FullScreenPlayerActivity openPlayer(String title) {
        // Premium is registered before anything else so that the record button records instead of
        // opening the purchase dialog.
        BillingClient.ownForTest(BillingClient.SkuType.INAPP, BillingStatus.SKU_PREMIUM);
        // This first launch is thrown away; playFromList's own launch reaches the list.
        launch();
        playFromList(title);
        View controls = list.findViewById(R.id.controls_container);
        waitUntil(() -> controls.getVisibility() == View.VISIBLE);
        list.getFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        FullScreenPlayerActivity full = Robolectric.buildActivity(FullScreenPlayerActivity.class, started).setup().get();
        waitUntil(() -> state(full) == PlaybackStateCompat.STATE_PLAYING);
        // Lets pending main-thread work such as the record button's state finish before the caller
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return full;
    }

    private File storage() {
        // The directory that holds the .mpeg files and their .json headers.
        return FileStorage.getStorageDir(app, "StreamStorage");
    }

    /** The message of the dialog shown last. */
    private static String message() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }

    @Test
    public void recordButtonRecordsTheStreamIntoAFileWithHeaderAndLogo() throws Exception {
        FullScreenPlayerActivity full = openPlayer("Morning Pop");
        String url = RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(full.currentMediaId).getUrl();
        RecordManager records = RecordManager.getInstance(app);

        full.findViewById(R.id.imageViewRec).performClick();
        // With premium the recording starts on the tap, and the button switches to rec_2.
        assertTrue(records.isActiveRecord(url));
        ImageView rec = (ImageView) full.findViewById(R.id.imageViewRec);
        // rec_2 marks a running recording and rec_1 an idle button, which the waits below rely on.
        assertEquals(R.drawable.rec_2, shadowOf(rec.getDrawable()).getCreatedFromResId());

        // the stand-in's stream is bounded: the recording ends by itself after its reconnects
        waitUntil(() -> R.drawable.rec_1 == shadowOf(rec.getDrawable()).getCreatedFromResId());
        assertFalse(records.isActiveRecord(url));
        // its stop-check thread ends with it
        Thread check = ReflectionHelpers.getField(
                ((java.util.Map<?, ?>) ReflectionHelpers.getField(records, "mapRecordItem")).get(url), "threadCheckMarkToStopRecord");
        // Waiting for the thread to end ensures no work on the record is still running before the
        // files are read.
        waitUntil(() -> !check.isAlive());
        assertEquals(1, records.getRecordsSynch().size());
        RecordRadiostationItem record = records.getRecordsSynch().get(0);
        assertEquals("Morning Pop", record.getItem().getName());
        byte[] audio = Files.readAllBytes(new File(storage(), record.getNameFileStream()).toPath());
        assertTrue(record.getNameFileStream().endsWith(".mpeg"));
        // The file holds at least the server's full stream.
        assertTrue(audio.length >= StationServer.STREAM_BYTES);
        // The file must start with exactly these four bytes, so nothing is written ahead of the
        // stream data; the header is kept in a separate .json file.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, Arrays.copyOf(audio, 4));
        assertTrue(new File(storage(), record.getNameFileHeaderStream() + ".json").exists());
        // The record's image URL now names a local file, and the logo is saved asynchronously.
        File logoFile = new File(record.getItem().getImageUrl());
        waitUntil(logoFile::exists);
        byte[] logo = Files.readAllBytes(logoFile.toPath());
        assertEquals('P', logo[1]);
        // The DAO session is read by reflection from the station repository; one stored row
        // matches the one record.
        DaoSession db = ReflectionHelpers.getField(RadioApplication.getAppComponent().getStationRepository(), "daoSession");
        assertEquals(1, db.getRecordRadiostationItemDao().count());
    }

    /** Serves the stand-in's list with two more stations: an HLS (m3u8) one and one whose host is out of reach. */
    private static void addUnrecordableStations() throws Exception {
        // Cuts the final character of the served JSON and appends two station objects, closing the
        // array again with "]".
        TestSupport.serveEditedCatalogue(json -> json.substring(0, json.length() - 1) + ",\n"
                + "{\"name_station\": \"Live HLS\", \"id_station\": \"st98\", \"url_station\": \"{base}/stream/st98.m3u8\","
                + " \"bitrate\": 128, \"comment_station\": \"HLS\", \"type_station\": \"Pop\", \"locale\": \"en_EN\","
                + " \"url_image_station\": \"{base}/logo/st98.png\"},\n"
                + "{\"name_station\": \"Gone Away\", \"id_station\": \"st99\", \"url_station\": \"http://127.0.0.1:1/stream/st99\","
                + " \"bitrate\": 128, \"comment_station\": \"Off air\", \"type_station\": \"Pop\", \"locale\": \"en_EN\","
                + " \"url_image_station\": \"{base}/logo/st99.png\"}]");
    }

    // Casts the DialogFragment found under the tag; a missing tag or a non-AlertDialog throws
    // here.
    private static AlertDialog dialogOf(android.support.v4.app.FragmentActivity activity, String tag) {
        return (AlertDialog) ((android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void recordingStopsFromItsDialogAndUnrecordableStreamsAreRefused() throws Exception {
        FullScreenPlayerActivity full = openPlayer("Morning Pop");
        String url = RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(full.currentMediaId).getUrl();
        RecordManager records = RecordManager.getInstance(app);

        // Cancel in the record button's dialog deletes the running recording
        full.findViewById(R.id.imageViewRec).performClick();
        // The second tap below must find a running recording with a start time; only then does it
        // open the dialog.
        waitUntil(() -> records.getRecord(url) != null && records.getRecord(url).getStartRecord() != null);
        full.findViewById(R.id.imageViewRec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative (Cancel) deletes the recording: the button returns to rec_1, no record remains
        // and no .mpeg file is left.
        dialogOf(full, "FixedRecordDialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ImageView rec = (ImageView) full.findViewById(R.id.imageViewRec);
        waitUntil(() -> R.drawable.rec_1 == shadowOf(rec.getDrawable()).getCreatedFromResId());
        assertEquals(0, records.getRecordsSynch().size());
        assertEquals(0, storage().list((dir, name) -> name.endsWith(".mpeg")).length);

        // a recording row's icon opens the dialog; Save stops the recording and keeps it, also
        // after the screen turned while the dialog was open
        full.findViewById(R.id.imageViewRec).performClick();
        waitUntil(() -> records.getRecord(url) != null && records.getRecord(url).getStartRecord() != null);
        // A second list built without an intent, while the recording keeps running.
        org.robolectric.android.controller.ActivityController<ListRadioActivity> listAgain =
                Robolectric.buildActivity(ListRadioActivity.class).setup();
        ListRadioActivity again = listAgain.get();
        StationListFragment page = TestSupport.page(again, 0);
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() > 0);
        int row = -1;
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            if ("Morning Pop".equals(((MediaBrowserCompat.MediaItem) page.adapter.getItem(i)).getDescription().getTitle().toString())) {
                row = i;
            }
        }
        int index = row;
        page.recyclerView.scrollToPosition(index);
        waitUntil(() -> page.recyclerView.findViewHolderForAdapterPosition(index) != null);
        MediaItemViewHolder holder = (MediaItemViewHolder) page.recyclerView.findViewHolderForAdapterPosition(index);
        // A row of a station that is being recorded shows its record icon.
        assertEquals(View.VISIBLE, holder.recordIcon.getVisibility());
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation would. The dialog fragment is restored, so
        // the new instance finds it by the same tag.
        again = listAgain.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialogOf(again, "FixedRecordDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !records.isActiveRecord(url));
        // The saved recording is the only record kept.
        assertEquals(1, records.getRecordsSynch().size());

        // m3u8 is refused; a stream that cannot be reached fails with a message
        String[][] cases = {{"Live HLS", app.getString(R.string.type_stream_record_not_supported)},
                {"Gone Away", app.getString(R.string.error_record_radiostation)}};
        for (String[] c : cases) {
            // openPlayer registers premium again and launches again for each station, reusing the
            // bound service.
            FullScreenPlayerActivity player = openPlayer(c[0]);
            player.findViewById(R.id.imageViewRec).performClick();
            // Refusals show a dialog and start no recording, which is why the record count stays
            // at 1 below.
            waitUntil(() -> c[1].equals(message()));
            assertFalse(records.isActiveRecord(
                    RadioApplication.getAppComponent().getMusicProvider().getTrackInfo(player.currentMediaId).getUrl()));
        }
        assertEquals(1, records.getRecordsSynch().size());
    }

    /** Records a station of the stand-in with the app's engine; returns the running record. */
    private RecordRadiostationItem startRecording(String name, String id) throws Exception {
        // Uses the server's logo path for the station id.
        return startRecording(name, id, TestSupport.server().getBaseUrl() + "/logo/" + id + ".png");
    }

    private RecordRadiostationItem startRecording(String name, String id, String logo) throws Exception {
        String base = TestSupport.server().getBaseUrl();
        // Builds a station aimed at the server's stream URL for the id, with the first genre
        // value.
        Station station = new Station(name, id, base + "/stream/" + id, 128, name + " live", Station.Genre.values()[0], "en_EN",
                logo);
        RecordRadiostationItem record = new RecordRadiostationItem(station, station.getUrl());
        // Starts recording directly through RecordManager, without the UI, and waits until the
        // recording has a start time.
        RecordManager.getInstance(app).startRecord(record);
        waitUntil(() -> record.getStartRecord() != null);
        return record;
    }

    /** Two records on the device, Rock Wave (with no logo address) started first; waits until both streams have ended. */
    private void twoRecords() throws Exception {
        // An empty logo address covers a record saved without a logo.
        RecordRadiostationItem first = startRecording("Rock Wave", "st02", "");
        Thread.sleep(1100); // the header keeps the start to the second
        RecordRadiostationItem second = startRecording("Morning Pop", "st01");
        // Both recordings end on their own when the served stream ends; the records exist only
        // after both have stopped.
        waitUntil(() -> !RecordManager.getInstance(app).isActiveRecord(first.getStream())
                && !RecordManager.getInstance(app).isActiveRecord(second.getStream()));
    }

    /** A later start of the app (the instruction was seen in an earlier run), without a network. */
    private void startLaterOffline() {
        // Marks both instructions as seen, so a single launch reaches the list.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_start_instruction", true).putBoolean("key_start_instruction_recording", true).commit();
        // A null active network is the offline state in which the list switches to local records.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    // Sorted so that the comparisons do not depend on record order; for example "Rock Wave" and
    // "My Show" give ["My Show", "Rock Wave"].
    private java.util.List<String> recordNames() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (RecordRadiostationItem r : RecordManager.getInstance(app).getRecordsSynch()) {
            out.add(r.getItem().getName());
        }
        java.util.Collections.sort(out);
        return out;
    }

    private static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsScreenFromTheMenuListsTheRecordsInThreeTabs() throws Exception {
        RecordRadiostationItem record = startRecording("Morning Pop", "st01");
        // The record must have ended before the records screen can list it.
        waitUntil(() -> !RecordManager.getInstance(app).isActiveRecord(record.getStream()));
        // The first launch is thrown away, and the second builds the list, as no instruction has
        // been marked seen here.
        launch();
        list = Robolectric.buildActivity(ListRadioActivity.class, launch()).setup().get();
        waitUntil(() -> list.optionsMenu != null);
        assertTrue(list.optionsMenu.performIdentifierAction(R.id.action_my_records, 0));

        // The menu item only records a start; the screen is built from that intent.
        RecordsActivity screen = Robolectric.buildActivity(RecordsActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals(3, ((android.support.design.widget.TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.fragment_records_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning Pop", text(row, R.id.title));
        // The description is the start time formatted "yyyy-MM-dd HH:mm" in the default locale.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(record.getStartRecord()), text(row, R.id.description));
        // A recording under a minute long shows as "00:00:" plus two digits of seconds.
        assertTrue(text(row, R.id.time_record), text(row, R.id.time_record).matches("00:00:\\d\\d"));
    }

    @Test
    public void offlineTheListShowsTheRecordsByStartAndPlaysOneWithThePurchase() throws Exception {
        twoRecords();
        BillingClient.ownForTest(BillingClient.SkuType.INAPP, BillingStatus.SKU_PREMIUM);
        startLaterOffline();
        playFromList("Morning Pop");
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // With no network and records present, the provider's source is LocalRecords.
        assertEquals(MusicProvider.SourceType.LocalRecords, provider.getSourceType());
        // Rows are ordered by start time: Rock Wave started about a second earlier, so it comes
        // first.
        assertEquals(Arrays.asList("Rock Wave", "Morning Pop"), TestSupport.titles(list, 0));
        // other media browsers and the play queue get the records in the same order
        java.util.List<String> browsed = new java.util.ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : provider.loadChildren("__ROOT__", null)) {
            browsed.add(item.getDescription().getTitle().toString());
        }
        assertEquals(Arrays.asList("Rock Wave", "Morning Pop"), browsed);
        assertEquals("Rock Wave", provider.getTracks().get(0).getDescription().getTitle().toString());
        // The playing source is a path under the storage directory ending in .mpeg.
        String source = MediaControllerCompat.getMediaController(list).getMetadata().getString("__SOURCE__");
        assertTrue(source, source.startsWith(storage().getPath()) && source.endsWith(".mpeg"));
    }

    /** Opens the mini player's record menu and picks the item at the position. */
    private void pickRecordMenu(View menuButton, int position) {
        menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu shows as a popup window whose list is found by searching its view tree.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        android.widget.ListView items = findList(popup.getContentView());
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Depth-first search that returns the first ListView found in the tree, or null when there is
    // none.
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void miniPlayerRecordMenuRenamesDeletesAndDeletesAll() throws Exception {
        twoRecords();
        BillingClient.ownForTest(BillingClient.SkuType.INAPP, BillingStatus.SKU_PREMIUM);
        startLaterOffline();
        playFromList("Morning Pop");
        // The controls fragment lives in the framework fragment manager, not the support one.
        View controls = list.getFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView();
        View menuButton = controls.findViewById(R.id.imageViewMenuRecords);
        // The records menu button shows only while a local record is playing.
        waitUntil(() -> menuButton.getVisibility() == View.VISIBLE);

        // rename: the record's JSON header is rewritten, the mini player follows
        pickRecordMenu(menuButton, 0);
        // The rename dialog is found under the same "FixedRecordDialog" tag that the record
        // dialogs use.
        EditRecordDialog edit = (EditRecordDialog) list.getSupportFragmentManager().findFragmentByTag("FixedRecordDialog");
        edit.nameInput.setText("My Show");
        ((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the rename the sorted names are "My Show" then "Rock Wave", and the mini player's
        // title follows.
        waitUntil(() -> recordNames().equals(Arrays.asList("My Show", "Rock Wave")));
        waitUntil(() -> "My Show".equals(text(controls, R.id.title)));

        // delete the playing record: its files go, and its row
        pickRecordMenu(menuButton, 1);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting removes the playing record from the manager and from page 0.
        waitUntil(() -> recordNames().equals(Arrays.asList("Rock Wave")));
        waitUntil(() -> TestSupport.titles(list, 0).equals(Arrays.asList("Rock Wave")));

        // delete all
        playFromList("Rock Wave");
        pickRecordMenu(menuButton, 2);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> recordNames().isEmpty());
        // Delete all leaves no records and no .mpeg files in storage.
        assertEquals(0, storage().list((dir, name) -> name.endsWith(".mpeg")).length);
    }
}
