/*
 * Metadata updater events are forwarded into the service. Errors and queue index changes go to the
 * playback manager, and metadata and queue changes go to the media session.
 */
package com.bradalio.radio;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bradalio.radio.playback.MetadataUpdater;
import com.bradalio.radio.util.Logger;

import java.util.List;

/**
 * Callback from the MetadataUpdater.
 */
class MusicServiceCallback implements MetadataUpdater.MetadataUpdateListener {

    final MusicService service;

    MusicServiceCallback (MusicService musicService) {
        service = musicService;
    }

    @Override
    public void onMetadataRetrieveError() {
        // A metadata failure stops playback and passes the localized no-metadata message as the
        // error.
        service.playbackManager.handleStopRequest(
                service.getString(R.string.error_no_metadata));
    }

    /**
     * The new queue index is not read: any index update simply calls handlePlayRequest.
     */
    @Override
    public void onCurrentQueueIndexUpdated(int queueIndex) {
        // The new current queue item is played, whatever queueIndex is.
        service.playbackManager.handlePlayRequest();
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Any exception or OutOfMemoryError from setMetadata is logged only, so the updater is
        // never interrupted by it.
        try {
            service.mediaSession.setMetadata(metadata);
        } catch (OutOfMemoryError|Exception e) {
            Logger.error(MusicService.TAG, e.toString());
        }
    }

    @Override
    public void onQueueChanged(String queueName, List<MediaSessionCompat.QueueItem> trackQueue) {
        // The queue and its title are set one after the other on the same session.
        service.mediaSession.setQueue(trackQueue);
        service.mediaSession.setQueueTitle(queueName);
    }
}
