/*
 * This class owns the foreground media notification for the service. startNotification reads the
 * current metadata and playback state from the session controller, builds a MediaStyle
 * notification with buttons that send broadcasts, and registers both itself as the receiver for
 * those broadcasts and the controller callback. onReceive turns each button broadcast into a
 * transport control call, or into a service command for stop-casting. Album art that is not cached
 * is fetched afterwards, and NotificationBitmapCallback re-posts the notification with the art.
 * updateSessionToken must have produced a controller before startNotification is called, and
 * stopNotification undoes what startNotification registered.
 */
package com.bradalio.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.ThemeColors;

/**
 * Keeps track of the media playback notification of {@link MusicService}.
 * Listens to callbacks from the media controller, then uses the metadata
 * and state to build a notification via MediaStyle with playback controls,
 * and handles the actions sent from it.
 */
public class MediaNotificationManager extends BroadcastReceiver {

    /**
     * The same id is used for startForeground, for cancel in stopNotification and for the
     * re-notify after art loads, so all three refer to one notification.
     */
    public static final int NOTIFICATION_ID = 472;
    /**
     * On Android O and later, createChannel creates this channel, and every builder is constructed
     * with it.
     */
    public static final String CHANNEL_ID = "com.bradalio.radio.MUSIC_CHANNEL_ID";

    static final String TAG = Logger.makeLogTag(MediaNotificationManager.class);

    /**
     * Each action string is wrapped in its own broadcast PendingIntent and is also added to the
     * filter registered in startNotification, and onReceive maps it back to a command.
     */
    private static final String ACTION_PAUSE = "com.bradalio.radio.pause";
    private static final String ACTION_PLAY = "com.bradalio.radio.play";
    private static final String ACTION_PREV = "com.bradalio.radio.prev";
    private static final String ACTION_NEXT = "com.bradalio.radio.next";
    private static final String ACTION_STOP = "com.bradalio.radio.stop";
    private static final String ACTION_STOP_CAST = "com.bradalio.radio.stop_cast";

    private final MusicService service;

    /**
     * These three fields are replaced together by updateSessionToken when the service's token
     * changes.
     */
    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * playbackState and metadata are package-visible because NotificationBitmapCallback reads
     * metadata to check that downloaded art still belongs to the current item.
     */
    PlaybackStateCompat playbackState;
    MediaMetadataCompat metadata;
    /**
     * This flag makes startNotification and stopNotification each take effect only once per cycle.
     * It also decides whether a newly created controller gets the callback registered at once.
     */
    private boolean isStarted = false;
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent prevIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent stopIntent;
    private final PendingIntent stopCastIntent;
    private int notificationColor;
    final NotificationManager notificationManager;


    /**
     * A single callback instance lets register and unregister calls on any controller refer to the
     * same object.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCallback(this);

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;

        // The token is resolved first, so a controller exists before startNotification is called.
        updateSessionToken();

        notificationColor = ThemeColors.getThemeColor(this.service, R.attr.colorPrimary,
                Color.DKGRAY);

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = service.getPackageName();
        // All six PendingIntents share request code 127 but stay distinct because their Intent
        // actions differ. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
        // action.
        pauseIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        prevIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopCastIntent = PendingIntent.getBroadcast(service, 127,
                new Intent(ACTION_STOP_CAST).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        //Clear all previous notifications for prevent duplicate them.
        notificationManager.cancelAll();


    }

    /**
     * @return the position of the play/pause action among the added actions.
     */
    private int addPlayPauseAction(NotificationCompat.Builder builder) {
        Logger.debug(TAG, "updatePlayPauseAction");
        String label;
        int icon;
        PendingIntent intent;
        // Only the previous button is counted, because it is the only action added before
        // play/pause. Example: with ACTION_SKIP_TO_PREVIOUS allowed, previous goes in at index 0
        // and play/pause at index 1, so 1 is returned. Without it the method returns 0. The next
        // button comes after play/pause and does not change the count.
        int actionCount = 0;

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    service.getString(R.string.label_previous), prevIntent);
            actionCount++;
        }

        // Only STATE_PLAYING shows the pause button. Every other state, such as paused, buffering
        // or stopped, shows play.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = service.getString(R.string.label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = pauseIntent;
        } else {
            label = service.getString(R.string.label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = playIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    service.getString(R.string.label_next), nextIntent);
        }

        return actionCount;

    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent intent = new Intent(service, ListRadioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.bradalio.radio.EXTRA_START_FULLSCREEN", true);
        intent.putExtra("MARK_NO_CHECK_DEEPLINK_ROUTE", true);
        if (description != null) {
            intent.putExtra(
                    "com.bradalio.radio.CURRENT_MEDIA_DESCRIPTION",
                    description);
        }
        return PendingIntent.getActivity(service, 127, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void loadAlbumArt(String url, NotificationCompat.Builder notificationBuilder) {
        ArtworkLoader.getInstance().fetch(url, new NotificationBitmapCallback(this, notificationBuilder));

    }

    private void updatePlaybackState(NotificationCompat.Builder builder) {
        Logger.debug(TAG, "updateNotificationPlaybackState. mPlaybackState=" + playbackState);
        // With no state, or when not started, the service leaves the foreground and its
        // notification is removed, and the builder is left without timing or ongoing settings. In
        // the first build from startNotification, isStarted is still false, so that build takes
        // this path.
        if (playbackState == null || !isStarted) {
            Logger.debug(TAG, "updateNotificationPlaybackState. cancelling notification!");
            service.stopForeground(true);

            return;
        }
        // Example: if getPosition() is 5000, the builder gets currentTimeMillis minus 5000. A
        // negative position hides it instead.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && playbackState.getPosition() >= 0) {
            Logger.debug(TAG, "updateNotificationPlaybackState. updating playback position to ",
                    (System.currentTimeMillis() - playbackState.getPosition()) / 1000, " seconds");
            builder
                    .setWhen(System.currentTimeMillis() - playbackState.getPosition())
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            Logger.debug(TAG, "updateNotificationPlaybackState. hiding playback position");
            builder
                    .setWhen(0L)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // The notification is ongoing only while playing. A paused notification can be swiped
        // away, which fires the delete intent, stopIntent.
        builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);

    }

    /**
     * Creates Notification Builder object using {@link NotificationCompat} API.
     */
    final Notification buildNotification() {
        Logger.debug(TAG, "updateNotificationMetadata. mMetadata=" + metadata);
        Notification notification = null;
        // A null return makes startNotification skip registering and leave isStarted false.
        if (metadata == null || playbackState == null) {
            return (null);
        }

        Context context = RadioApplication.getInstance().getApplicationContext();



        String packageName = context.getPackageName();
        // The small icon starts as the application icon resource id, which also serves as the
        // fallback for the two named drawables looked up below.
        int smallIcon = RadioApplication.getInstance().getApplicationInfo().icon;
        int defaultNotificationImage = smallIcon;

        Bitmap appIcon = null;
        // appIcon stays null if the package cannot be found. Placeholder art then comes from
        // defaultNotificationImage.
        try {
            appIcon = ((BitmapDrawable)RadioApplication.getInstance().
                    getPackageManager().getApplicationIcon(packageName)).getBitmap();
        } catch (PackageManager.NameNotFoundException ignored) { }


        try {
            // getIdentifier returns 0 when no drawable has that name. The catch fallback runs only
            // when an exception or OutOfMemoryError is thrown, not when 0 is returned.
            smallIcon = context.getResources().getIdentifier("ic_notification",
                    "drawable", packageName);

            defaultNotificationImage = context.getResources().getIdentifier("ic_default_art",
                    "drawable", packageName);
        } catch (Exception | OutOfMemoryError e) {
            smallIcon = defaultNotificationImage;
        }


        try {
            MediaDescriptionCompat description = metadata.getDescription();

            String fetchArtUrl = null;
            Bitmap art = null;
            // Art is chosen in this order: the cached bitmap if ArtworkLoader already has one;
            // otherwise the app icon or the default drawable as a placeholder, with the URL kept
            // for an async fetch. With no icon URI, art stays null and no large icon is shown.
            if (description.getIconUri() != null) {
                String artUrl = description.getIconUri().toString();
                art = ArtworkLoader.getInstance().getCachedBitmap(artUrl);
                if (art == null) {
                    fetchArtUrl = artUrl;
                    // use a placeholder art while the remote art is being downloaded
                    if (appIcon != null){
                        art = appIcon;
                    } else {
                        art = BitmapFactory.decodeResource(service.getResources(), defaultNotificationImage);
                    }
                }
            }

            // NotificationChannel exists only from API 26, so the channel is created just on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, CHANNEL_ID);
            // Actions are added before the style is set, so the returned index matches the
            // position used for the compact view.
            int playPauseButtonPosition = addPlayPauseAction(notificationBuilder);

            //create notification
            android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle =
                    new android.support.v4.media.app.NotificationCompat.MediaStyle();
            // The collapsed view shows just the play/pause button, at the index computed above.
            mediaStyle.setShowActionsInCompactView(new int[]{playPauseButtonPosition});
            mediaStyle.setShowCancelButton(true);
            // The cancel button and the delete intent both send ACTION_STOP, which onReceive turns
            // into transportControls.stop().
            mediaStyle.setCancelButtonIntent(stopIntent);
            mediaStyle.setMediaSession(sessionToken);
            notificationBuilder.setStyle(mediaStyle)
                    .setDeleteIntent(stopIntent)
                    .setColor(notificationColor)
                    .setLargeIcon(art)
                    .setSmallIcon(smallIcon)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(createContentIntent(description))
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle());

            // When the controller extras carry a cast name, a subtext and a stop-casting action
            // are added after the playback actions, so the compact-view index stays valid.
            if (mediaController != null
                    && mediaController.getExtras() != null) {
                String castName = mediaController.getExtras().getString("com.bradalio.radio.CAST_NAME");
                if (castName != null) {
                    notificationBuilder
                            .setSubText(service.getResources().getString(R.string.casting_to_device, castName));
                    notificationBuilder
                            .addAction(R.drawable.ic_close_black_24dp,
                                    service.getString(R.string.stop_casting),
                                    stopCastIntent);
                }
            }

            // Timing and the ongoing flag are applied after the other settings. This call may also
            // stop the foreground state, as described in updatePlaybackState.
            updatePlaybackState(notificationBuilder);

            // The fetch starts only once the builder is fully set up, because the callback later
            // sets the large icon on this same builder and re-posts it.
            if (fetchArtUrl != null) {
                loadAlbumArt(fetchArtUrl, notificationBuilder);
            }
            notification = notificationBuilder.build();

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Null here means either missing data or a failure caught above. Callers cannot tell the
        // two apart.
        return notification;
    }

    private void createChannel() {
        // The channel is created only when none exists with this id, so repeated builds reuse it.
        // IMPORTANCE_LOW is passed as its importance.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = service.getString(R.string.notification_channel);
            // The user-visible description of the channel.
            String description = service.getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
             }
    }

    /**
     * Update the state based on a change on the session token.
     */
    final void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = service.getSessionToken();
        // A change counts as null to non-null, or non-null to a different or null token. An equal
        // token leaves the controller and its callback untouched.
        if ((sessionToken == null && freshToken != null) ||
                (sessionToken != null && !sessionToken.equals(freshToken))) {
            if (mediaController != null) {
                // The callback is removed from the old controller first, so it is never registered
                // on two controllers.
                mediaController.unregisterCallback(controllerCallback);
            }
            sessionToken = freshToken;
            if (sessionToken != null) {
                mediaController = new MediaControllerCompat(service, sessionToken);
                transportControls = mediaController.getTransportControls();
                // The callback is registered only if already started. Otherwise startNotification
                // registers it when it starts.
                if (isStarted) {
                    mediaController.registerCallback(controllerCallback);
                }
            }
        }
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification() {
        if (!isStarted) {
            // The state is read directly because the controller callback is not registered yet at
            // this point.
            metadata = mediaController.getMetadata();
            playbackState = mediaController.getPlaybackState();

            Notification notification = buildNotification();
            if (notification != null) {
                // The callback, the receiver and foreground mode are set up only after a
                // successful build. On null, nothing is registered and isStarted stays false, so a
                // later call tries again.
                mediaController.registerCallback(controllerCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                filter.addAction(ACTION_STOP_CAST);
                filter.addAction(ACTION_STOP);
                service.registerReceiver(this, filter);

                service.startForeground(NOTIFICATION_ID, notification);
                isStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        if (isStarted) {
            // The flag is cleared before cleanup, so any notification built afterwards takes the
            // not-started path in updatePlaybackState.
            isStarted = false;
            mediaController.unregisterCallback(controllerCallback);
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // Passing true also removes the notification, even if cancel above failed.
            service.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.debug(TAG, "Received intent with action " + action);
        // Each notification button maps to one transport control. Stop-casting goes to the service
        // as a command instead.
        switch (action) {
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                transportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                transportControls.stop();
                break;
            case ACTION_STOP_CAST:
                // The stop-casting request is sent to MusicService as an ACTION_CMD start command
                // carrying CMD_NAME, not through transportControls.
                Intent i = new Intent(context, MusicService.class);
                i.setAction("com.bradalio.radio.ACTION_CMD");
                i.putExtra("CMD_NAME", "CMD_STOP_CASTING");
                service.startService(i);
                break;
            default:
                Logger.warn(TAG, "Unknown intent ignored. Action=", action);
        }
    }


}
