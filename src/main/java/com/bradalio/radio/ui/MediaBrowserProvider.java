/*
 * Lets a host expose its MediaBrowserCompat so fragments can subscribe and check whether it is
 * connected.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaBrowserCompat;

public interface MediaBrowserProvider {
    MediaBrowserCompat getMediaBrowser();
}
