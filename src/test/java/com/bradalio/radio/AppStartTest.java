/*
 * Robolectric tests of start-up routing. start() resolves the launcher activity through the
 * package manager. follow() opens each activity that Robolectric records as started next and
 * prints each screen's visible texts, until no new start arrives within the wait. Each test first
 * points the app at a reachable or unreachable station server and binds the music service through
 * TestSupport, then checks which activity the start ends on and what it shows. The offline test
 * resets process statics at its start and end, so its state does not reach other tests.
 */
package com.bradalio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.ui.InformationActivity;
import com.bradalio.radio.ui.InstructionActivity;
import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from the manifest's launcher under Robolectric, follows the screens it starts and
 * prints what each shows: first start, second start, a start with the station server out of
 * reach and no records, Retry once it is back, and an offline start after a record was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before the application is fetched, so each test begins without cloud state left by
        // an earlier one.
        TestSupport.resetCloud();
        app = RuntimeEnvironment.getApplication();
    }

    /** The texts of the views on the screen that are shown. */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any of its ancestors is not visible, so returning here
        // drops the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so the list holds only words a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent's component, so the intent must name an
        // explicit component.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the screen is laid out
        // before its texts are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the launcher activity that the manifest declares and follows the activities it starts
     * (the splash screen routes once its preload ends); returns the screen where the start stops.
     */
    private Activity start() throws ClassNotFoundException {
        // Resolving MAIN/LAUNCHER within this package uses the manifest's real entry point instead
        // of naming an activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return follow(launch);
    }

    /** Opens the intent's activity and follows the activities it starts, as start() does. */
    private Activity follow(Intent launch) throws ClassNotFoundException {
        Activity current = open(launch);
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to hand back the intent it polled.
        Intent[] next = new Intent[1];
        while (true) {
            show(current);
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once. The splash gets the longer wait because it routes only after its preload ends.
            // If nothing new starts in time, the current screen is where the start stopped.
            if (!TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null,
                    current instanceof SplashActivity ? 3000 : 100)) {
                return current;
            }
            current = open(next[0]);
        }
    }

    @Test
    public void firstStartShowsTheInstructionOnceAndATouchGoesToTheList() throws Exception {
        TestSupport.useStationServer();
        TestSupport.bindMusicService();
        // Checks that the manifest still names the splash as the entry point before following the
        // start.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName()), 0).activityInfo.name);

        Activity first = start();
        assertEquals(InstructionActivity.class, first.getClass());

        // A single ACTION_DOWN at (10, 10) is enough to finish the screen and queue the list.
        first.findViewById(R.id.instructionView).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(first.isFinishing());
        assertEquals(ListRadioActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStartShowsTheStationListFromTheServer() throws Exception {
        TestSupport.useStationServer();
        TestSupport.bindMusicService();
        // The first start uses up the one-time instruction screen, so the second start is the one
        // that reaches the list.
        start();

        Activity second = start();
        assertEquals(ListRadioActivity.class, second.getClass());
        // The list fills asynchronously, so the test polls for a title the station server serves
        // instead of reading the screen once.
        assertTrue(TestSupport.waitFor(() -> texts(second).contains("Morning Pop"), 2000));
        show(second);
        assertTrue(RadioApplication.getAppComponent().getMusicProvider().countTracks() > 0);
    }

    @Test
    public void unreachableServerWithoutRecordsShowsTheInformationScreen() throws Exception {
        TestSupport.useUnreachableServer();
        TestSupport.bindMusicService();
        // Again, the first start only uses up the instruction screen.
        start();

        Activity second = start();
        assertEquals(InformationActivity.class, second.getClass());
        assertTrue(texts(second).contains(app.getString(R.string.str_retry)));
        assertTrue(texts(second).contains(app.getString(R.string.str_exit)));

        // Retry starts the splash again; Exit closes.
        second.findViewById(R.id.buttonRetryCheckNetwork).performClick();
        assertTrue(second.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Retry has already finished the second screen, so a fresh information screen is opened
        // directly to try Exit.
        Activity third = open(new Intent(app, InformationActivity.class));
        third.findViewById(R.id.buttonExitCheckNetwork).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void retryAfterTheServerIsBackShowsTheServersStations() throws Exception {
        TestSupport.useUnreachableServer();
        TestSupport.bindMusicService();
        start();
        Activity information = start();
        assertEquals(InformationActivity.class, information.getClass());

        // The server is switched back before Retry, so the splash that Retry starts preloads
        // against a reachable server.
        TestSupport.useStationServer();
        information.findViewById(R.id.buttonRetryCheckNetwork).performClick();
        // follow() begins at the intent that Retry queued, not at the launcher.
        Activity list = follow(shadowOf(app).getNextStartedActivity());
        assertEquals(ListRadioActivity.class, list.getClass());
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("Morning Pop"), 2000));
    }

    @Test
    public void offlineStartInTheSameProcessShowsARecordSavedOnline() throws Exception {
        // Clears statics left by earlier tests. The call at the end does the same for the tests
        // that follow.
        TestSupport.resetProcessStatics();
        TestSupport.useStationServer();
        TestSupport.bindMusicService();
        start();
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        // The station is found by title, then looked up by media id to get the full Station with
        // its stream URL.
        Station station = provider.getTrackInfo(
                provider.getByTitle("Rock Wave").iterator().next().getDescription().getMediaId());
        RecordRadiostationItem record = new RecordRadiostationItem(station, station.getUrl());
        RecordManager.getInstance(app).startRecord(record);
        // Waits until the record has a start time and is no longer active, meaning the recording
        // both began and ended before the network goes away.
        TestSupport.waitUntil(() -> record.getStartRecord() != null
                && !RecordManager.getInstance(app).isActiveRecord(record.getStream()));

        // With no active network info, getActiveNetworkInfo returns null, so the app's
        // connectivity checks read as offline for the next start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity list = start();
        assertEquals(ListRadioActivity.class, list.getClass());
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("Rock Wave"), 2000));
        TestSupport.resetProcessStatics();
    }
}
