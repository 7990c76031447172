/*
 * When the music provider reports that it has finished loading, the children for the stored media
 * id are sent to the pending browser result. The success flag is ignored, so a result is sent
 * either way.
 */
package com.bradalio.radio;

import android.support.v4.media.MediaBrowserServiceCompat;

import com.bradalio.radio.library.MusicProvider;

class AlbumArtLoadCallback implements MusicProvider.LoadCallback {

    final MediaBrowserServiceCompat.Result callback;
    final MusicService service;
    final String mediaId;

    AlbumArtLoadCallback (MusicService musicService,
                          MediaBrowserServiceCompat.Result originCallback, String mediaId) {
        this.service = musicService;
        this.callback = originCallback;
        this.mediaId = mediaId;
    }

    @Override
    public void onLoaded(boolean success) {
        callback.sendResult(
                service.musicProvider.loadChildren(mediaId, service.getResources()));
    }
}
