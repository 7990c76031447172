/*
 * Reacts to media session changes by storing the newest playback state or metadata on the shared
 * MediaNotificationManager, then rebuilding the notification and reposting it under
 * NOTIFICATION_ID. Each handler stores its value on the manager before building. A stopped or
 * empty playback state removes the notification instead. A destroyed session makes the manager
 * pick up a new session token.
 */
package com.bradalio.radio;

import android.app.Notification;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bradalio.radio.util.Logger;

/**
 * Updates the notification of {@link MediaNotificationManager} when the media session changes.
 */
class MediaControllerCallback extends MediaControllerCompat.Callback {

    final MediaNotificationManager notificationManager;

    MediaControllerCallback(MediaNotificationManager notificationManager){
        this.notificationManager = notificationManager;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Stored before the branch, so the manager holds the new state whether the notification is
        // removed or rebuilt.
        notificationManager.playbackState = state;
        Logger.d(MediaNotificationManager.TAG, "Received new playback state", state);
        // When getState() is STATE_STOPPED or STATE_NONE, the notification is removed instead of
        // rebuilt.
        if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                state.getState() == PlaybackStateCompat.STATE_NONE) {
            notificationManager.stopNotification();
        } else {
            Notification notification = notificationManager.buildNotification();
            // A null notification means nothing is posted, and whatever notification was shown
            // before stays as it is.
            if (notification != null) {
                try {
                    // Posting with the same NOTIFICATION_ID replaces the shown notification rather
                    // than adding a second one.
                    notificationManager.notificationManager.notify(
                            MediaNotificationManager.NOTIFICATION_ID, notification);
                } catch (Exception | OutOfMemoryError e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        notificationManager.metadata = metadata;
        Logger.d(MediaNotificationManager.TAG, "Received new metadata ", metadata);
        try {
            Notification notification = notificationManager.buildNotification();
            if (notification != null) {
                notificationManager.notificationManager.notify(
                        MediaNotificationManager.NOTIFICATION_ID, notification);
            }
        } catch (Exception | OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        Logger.d(MediaNotificationManager.TAG, "Session was destroyed, resetting to the new session token");
        try {
            notificationManager.updateSessionToken();
        } catch (RemoteException e) {
            // A failed reconnect is only logged, and the callback keeps its old state.
            Logger.d(MediaNotificationManager.TAG, e, new Object[]{"could not connect media controller"});
        }
    }
}
