/*
 * Builds a table from SourceType ordinal to case number: Remote maps to 1, LocalRecords to 2, and
 * every other slot stays 0.
 */
package com.bradalio.radio.library;

// Maps source type ordinals to switch case indices
class SourceTypeMap {
    static final int[] SOURCE_TYPE_CASES = new int[MusicProvider.SourceType.values().length];

    static {
        // If a constant is missing at run time, the error is swallowed and its slot keeps 0.
        try {
            SOURCE_TYPE_CASES[MusicProvider.SourceType.Remote.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SOURCE_TYPE_CASES[MusicProvider.SourceType.LocalRecords.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
