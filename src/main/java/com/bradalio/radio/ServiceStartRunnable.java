/*
 * This task asks the playback manager to start playing whenever it is run.
 */
package com.bradalio.radio;

/**
 * Task for sending start play command
 */
class ServiceStartRunnable implements Runnable {

    final MusicService service;

    ServiceStartRunnable(MusicService musicService) {
        service = musicService;
    }

    @Override
    public void run() {
        service.playbackManager.handlePlayRequest();
    }
}
