// Stand-in for the Firebase Remote Config backend (the template published from the console), which is
// not reachable here: FirebaseRemoteConfig.fetch reads the parameters published here. Nothing is
// published unless a run publishes it, so an app reads its defaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters live in one static map, and read returns a copy of it.
 */
public class RemoteConfigServer {

    private static final Map<String, String> template = new HashMap<>();

    public static synchronized void publish(String key, String value) {
        template.put(key, value);
    }

    static synchronized Map<String, String> read() {
        return new HashMap<>(template);
    }

    /** Empties the template and forgets the device's fetched and activated values (a fresh install). */
    public static synchronized void reset() {
        template.clear();
        FirebaseRemoteConfig.clearInstance();
    }
}
