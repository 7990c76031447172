/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bradalio.radio.playback;

class PlaybackPlaceholder {
}
