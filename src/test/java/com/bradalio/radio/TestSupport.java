/*
 * Static helpers shared by the Robolectric tests. The StationServer is created once per JVM and
 * cached. Its list URL, or a loopback URL with no listener, is written into default shared
 * preferences under the station-list key, so the app loads its catalogue from whichever the test
 * chose. waitFor and waitUntil move the main looper's clock in 20 ms steps while sleeping 10 ms of
 * real time, so worker threads can finish; launchFromLauncher builds on them. bindMusicService
 * registers a service's binder so later binds to MusicService reach that instance, and
 * resetProcessStatics clears static state that would otherwise carry over between tests.
 */
package com.bradalio.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.util.Base64;

import com.bradalio.radio.library.BradalioStationSource;
import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.ui.RadioListAdapter;
import com.bradalio.radio.ui.SplashActivity;
import com.bradalio.radio.ui.StationListFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import example.stations.StationServer;

/**
 * Shared test helper: the station catalogue stand-in server (stubs/example/stations), pointing the app's
 * station-list URL setting at it, a clean state of the Firebase stand-ins, waiting on the main looper,
 * starts from the launcher, the host's binding of the media service and the list's station pages.
 */
public final class TestSupport {

    /** Rounds that waitUntil runs before the test fails. */
    private static final int WAIT_TRIES = 3000;

    /**
     * Written only inside the synchronized server(), so concurrent first calls cannot create two
     * servers.
     */
    private static StationServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once per test JVM and returns it. */
    public static synchronized StationServer server() {
        if (server == null) {
            // An IOException from creating the server is wrapped unchecked, so callers need not
            // declare it.
            try {
                server = new StationServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app's station-list URL setting at the stand-in server; returns the server. */
    public static StationServer useStationServer() {
        // The setting is committed before the server is returned, so the app sees it the next time
        // it loads the list.
        setStationListUrl(server().getListUrl());
        return server();
    }

    /** Points the station-list URL at a loopback port where nothing listens. */
    public static void useUnreachableServer() {
        int port;
        // Port 0 asks the system for a free port; the socket closes at the end of the try block,
        // which leaves the port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setStationListUrl("http://127.0.0.1:" + port + StationServer.LIST_PATH);
    }

    /**
     * The stand-in serves its catalogue as the edit makes it, until the test clears the system
     * property stations.data.
     */
    public static void serveEditedCatalogue(UnaryOperator<String> edit) throws IOException {
        // The catalogue path is relative to the working directory; the edit receives the trimmed
        // JSON text, and its result is written to a temporary file whose path the system property
        // announces.
        String json = new String(Files.readAllBytes(new File("stubs/example/stations/radio_station.json").toPath()),
                StandardCharsets.UTF_8).trim();
        File data = File.createTempFile("stations", ".json");
        Files.write(data.toPath(), edit.apply(json).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stations.data", data.getPath());
    }

    public static void setStationListUrl(String url) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BradalioStationSource.KEY_STATION_LIST_URL, url).commit();
    }

    /** Signed out, an empty cloud database, no Remote Config published or fetched. */
    public static void resetCloud() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetInstance();
        RemoteConfigServer.reset();
    }

    /**
     * A Google id token (JWT) for the account picker's result; the Firebase Auth stand-in takes the
     * user from its sub, email and name claims.
     */
    public static String idToken(String sub, String email, String name) {
        // The arguments are inserted without escaping, so they must not contain quotes or
        // backslashes, or the payload is no longer valid JSON.
        String payload = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        // The token has three dot-separated parts: a header declaring no algorithm, the payload,
        // and an empty signature after the last dot.
        return b64("{\"alg\":\"none\"}") + "." + b64(payload) + ".";
    }

    private static String b64(String s) {
        // URL-safe, unpadded and unwrapped, as token segments are encoded.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Runs the main looper and lets the app's worker threads run, up to tries rounds of 10 ms. */
    public static boolean waitFor(BooleanSupplier condition, int tries) {
        // The condition is checked before each step, so a condition that already holds returns at
        // once with no idling; at WAIT_TRIES rounds this is at most 60 s of looper time and about
        // 30 s of real time.
        for (int i = 0; i < tries; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Waits as waitFor does, up to 3000 rounds; fails the test when the condition is not reached. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!waitFor(condition, WAIT_TRIES)) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Starts the splash screen as the launcher does and returns the next activity it starts. */
    public static Intent launchFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs the splash screen through create, start and resume; it may start the next
        // activity only later, hence the wait.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent; getNextStartedActivity removes it
        // from the shadow's queue, so it can be returned only once.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The host binds the media service: its binder is handed to the shadow application. */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // onBind with the browser service interface action returns the binder that
        // MediaBrowserCompat connects to.
        IBinder binder = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), binder);
        return service;
    }

    /** The list's station page with the number, or null while it is not there. */
    public static StationListFragment page(ListRadioActivity activity, int number) {
        // Returns the first page fragment whose page number matches, or null while that page has
        // not been added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationListFragment && ((StationListFragment) f).getPageNumber() == number) {
                return (StationListFragment) f;
            }
        }
        return null;
    }

    /** The titles of the rows the page's adapter shows; empty while the page or its list is not there. */
    public static List<String> titles(StationListFragment page) {
        List<String> result = new ArrayList<>();
        // the adapter field is package-private in com.bradalio.radio.ui
        RadioListAdapter adapter = page == null ? null : ReflectionHelpers.getField(page, "adapter");
        if (adapter != null && adapter.getItems() != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each item is cast to MediaItem, so the adapter must hold media items.
                result.add(((MediaBrowserCompat.MediaItem) adapter.getItems().get(i))
                        .getDescription().getTitle().toString());
            }
        }
        return result;
    }

    /** The titles of the rows on the list's page with the number. */
    public static List<String> titles(ListRadioActivity activity, int number) {
        return titles(page(activity, number));
    }

    /** Each Robolectric test is a new process: the singletons and lookup maps of the last one go. */
    public static void resetProcessStatics() {
        // Nulling the record manager singleton makes its next use build a new one.
        ReflectionHelpers.setStaticField(com.bradalio.radio.record.RecordManager.class, "recordManager", null);
        // The station repository's four lookup maps are nulled the same way, so the next test
        // starts without the previous test's maps.
        for (String map : new String[]{"localeByName", "localeById", "typeStationByType", "typeStationById"}) {
            ReflectionHelpers.setStaticField(com.bradalio.radio.util.StationRepository.class, map, null);
        }
    }
}
