package com.bradalio.radio;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.bradalio.radio.util.Logger;

/**
 * Load album art
 */
class NotificationBitmapCallback extends ArtworkLoader.BitmapCallback {

    /**
     * Kept from construction so the art callback can repost the same builder, with its actions and
     * style intact, once the bitmap arrives.
     */
    final NotificationCompat.Builder builder;
    final MediaNotificationManager manager;

    NotificationBitmapCallback(MediaNotificationManager notificationManager,
                               NotificationCompat.Builder notificationBuilder){

        this.manager = notificationManager;
        this.builder = notificationBuilder;

    }


    /**
     * Art loads finish asynchronously. The bitmap is applied only if url still equals the string
     * form of the current metadata description's getIconUri(), the value buildNotification fetched
     * with.
     */
    @Override
    public void onLoaded(String url, Bitmap bitmap, Bitmap thumbnail) {
        // If the media is still the same, update the notification:
        if (manager.metadata != null && manager.metadata.getDescription().getIconUri() != null
                && manager.metadata.getDescription().getIconUri().toString().equals(url)) {
            Logger.debug(MediaNotificationManager.TAG, "fetchBitmapFromURLAsync: set bitmap to ", url);
            try {
                builder.setLargeIcon(bitmap);
                // Reposting under NOTIFICATION_ID replaces the existing media notification instead
                // of adding a second one.
                manager.notificationManager.notify(MediaNotificationManager.NOTIFICATION_ID, builder.build());
            } catch (Exception | OutOfMemoryError e) {
                // A failed repost, including running out of memory on a large bitmap, is printed
                // and dropped. The notification keeps its placeholder art.
                e.printStackTrace();
            }


        }
    }
}
