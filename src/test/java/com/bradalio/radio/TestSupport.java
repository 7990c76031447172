package com.bradalio.radio;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.bradalio.radio.library.BradalioStationSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import example.stations.StationServer;

/**
 * Shared test helper: the station catalogue stand-in server (stubs/example/stations), pointing the app's
 * station-list URL setting at it, and a clean state of the Firebase stand-ins.
 */
public final class TestSupport {

    private static StationServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once per test JVM and returns it. */
    public static synchronized StationServer server() {
        if (server == null) {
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
        setStationListUrl(server().getListUrl());
        return server();
    }

    /** Points the station-list URL at a loopback port where nothing listens. */
    public static void useUnreachableServer() {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setStationListUrl("http://127.0.0.1:" + port + StationServer.LIST_PATH);
    }

    public static void setStationListUrl(String url) {
        Context app = RuntimeEnvironment.getApplication();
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
        String payload = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        return b64("{\"alg\":\"none\"}") + "." + b64(payload) + ".";
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
