/*
 * Helpers for the media session. setSlotReservationFlags writes or removes boolean extras that ask
 * Android Auto and Wear to keep room for queue, skip-next and skip-previous controls.
 * registerClient keeps a process-wide set of browser client package names, which only grows here.
 */
package com.bradalio.radio.util;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Session extras for Android Auto and Wear, and the browser clients that connected.
 */
public class MediaUtils {

    private static final String TAG = Logger.makeLogTag(MediaUtils.class);

    private static final String AUTO_RESERVE_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String AUTO_RESERVE_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String AUTO_RESERVE_PREVIOUS =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String WEAR_RESERVE_NEXT =
            "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT";
    private static final String WEAR_RESERVE_PREVIOUS =
            "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS";

    /**
     * Static and synchronized, so it is shared by all callers and threads. The LinkedHashSet drops
     * duplicates and keeps the order in which clients were first seen.
     */
    private static final Set<String> clients = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** Asks Android Auto and Wear to keep the queue / next / previous slots free. */
    public static void setSlotReservationFlags(Bundle extras, boolean reserveQueue,
                                               boolean reserveSkipToNext, boolean reserveSkipToPrev) {
        // One flag drives both platforms' keys for next and for previous, while the queue key
        // exists only for Auto. A false flag removes the key instead of storing false, so a
        // missing key means no reservation.
        setOrRemove(extras, AUTO_RESERVE_QUEUE, reserveQueue);
        setOrRemove(extras, AUTO_RESERVE_NEXT, reserveSkipToNext);
        setOrRemove(extras, WEAR_RESERVE_NEXT, reserveSkipToNext);
        setOrRemove(extras, AUTO_RESERVE_PREVIOUS, reserveSkipToPrev);
        setOrRemove(extras, WEAR_RESERVE_PREVIOUS, reserveSkipToPrev);
    }

    private static void setOrRemove(Bundle extras, String key, boolean value) {
        if (value) {
            extras.putBoolean(key, true);
        } else {
            extras.remove(key);
        }
    }

    /** Records a browser client the service accepted. */
    public static void registerClient(String clientPackageName) {
        // add() returns false for a package already present, so each client is logged once per
        // process.
        if (clients.add(clientPackageName)) {
            Logger.d(TAG, "New media browser client: ", clientPackageName);
        }
    }
}
