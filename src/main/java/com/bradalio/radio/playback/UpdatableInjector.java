/*
 * Assigns a BitrateFilter to PlayServicesPlayback's package-private bitrateFilter field from
 * outside that class.
 */
package com.bradalio.radio.playback;

import com.bradalio.radio.library.BitrateFilter;

/**
 * Sets the injected members of PlayServicesPlayback.
 */
public final class UpdatableInjector {

    public static void injectBitrateFilter(PlayServicesPlayback instance, BitrateFilter bitrateFilter) {
        instance.bitrateFilter = bitrateFilter;
    }
}
