/*
 * Runs the radio as a MediaBrowserService. onCreate builds the media provider, a playback (Play
 * Services based when available, local otherwise), the PlaybackManager and the media session, and
 * registers the Cast, Android Auto, sleep and connectivity hooks plus an EventBus subscription.
 * PlaybackManager callbacks drive the service lifetime: onPlaybackStart calls startService to keep
 * running, while onPlaybackStop and onStartCommand arm DelayedStopHandler to stop it later. When
 * the service is recreated with a stored station, that handler plays the station instead of
 * stopping. Cast session events swap the active playback between CastPlayback and a local one.
 */
package com.bradalio.radio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.playback.CastPlayback;
import com.bradalio.radio.playback.LocalPlayback;
import com.bradalio.radio.playback.MetadataUpdater;
import com.bradalio.radio.playback.PlayServicesPlayback;
import com.bradalio.radio.playback.Playback;
import com.bradalio.radio.playback.PlaybackManager;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.MediaUtils;
import com.bradalio.radio.util.TvModeDetector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.play.services.check.util.PlayServicesChecker;

/**
 * Manages the radio service.
 */
public class MusicService extends MediaBrowserServiceCompat
        implements PlaybackManager.PlaybackListener {

    static final String TAG = Logger.makeLogTag(MusicService.class);

    /**
     * onEvent acts only on CHANGE_TEME; PAUSE, PLAY and STOP fall into its default branch and do
     * nothing.
     */
    public enum MusicEvent {CHANGE_TEME, PAUSE, PLAY, STOP}

    // Delay stopSelf by using a handler.
    private static final int STOP_DELAY = 30000;

    MusicProvider musicProvider;
    PlaybackManager playbackManager;

    /**
     * Created in onCreate and released in onDestroy; its token is what browser clients connect
     * through.
     */
    MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    private PackageValidator packageValidator;

    private SessionManagerListener<CastSession> castSessionListener;
    private SessionManager castSessionManager;
    private PlayServicesChecker playServicesChecker;

    /**
     * One Bundle serves for the session's whole life, so the Cast listener can add or remove the
     * device name without losing the flags set in onCreate.
     */
    private Bundle extras;

    /**
     * Stays true from onCreate until the first onPlaybackStart; onStartCommand reads it to tell a
     * fresh restart from a later start.
     */
    private volatile boolean isServiceStarting = false; // Запуск сервиса, для проверки
    SharedPreferences preferences;


    /**
     * Created with the object, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
    private BroadcastReceiver sleepReceiver;
    private BroadcastReceiver carStatusReceiver;

    private IntentFilter sleepFilter;
    boolean isConnectedToCar;
    private MediaRouter mediaRouter;

    /**
     * Stays null when no app component existed in onCreate; DelayedStopHandler tries to fetch it
     * again before deciding to stop.
     */
    private RecordManager recordManager;

    // Таймер задержки остановки сервиса
    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);

    // Флаг попытки возобновить воспроизведение после перезапуска сервиса
    private volatile boolean isResumePending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        // Marks this instance as freshly created for the restart check in onStartCommand and
        // clears any resume request.
        isServiceStarting = true;
        isResumePending = false;

        RadioComponent appComponent = RadioApplication.getAppComponent();
        // Without the component no RecordManager is obtained here, and only the provider is
        // created directly.
        if(appComponent != null) {
            musicProvider = appComponent.getMusicProvider();
            recordManager = appComponent.getRecordManager();
        } else {
            musicProvider = new MusicProvider();
        }
        // Loading starts at once with no callback; onLoadChildren later either answers directly or
        // waits if loading has not finished.
        musicProvider.retrieveMediaAsync(null);

        packageValidator = new PackageValidator(this);

        MetadataUpdater metadataUpdater = new MetadataUpdater(musicProvider,
                getResources(), new MusicServiceCallback(this));
        playServicesChecker = new PlayServicesChecker();

        Playback playback;
        // Play Services availability picks the playback class; CastSessionListener.onSessionEnded
        // makes the same choice when leaving Cast.
        if(playServicesChecker.isAvailable(getApplicationContext())){
            playback = new PlayServicesPlayback(getApplicationContext(), musicProvider);
        } else {
            playback = new LocalPlayback(getApplicationContext(), musicProvider);
        }
        playbackManager = new PlaybackManager(this, getResources(), musicProvider,
                metadataUpdater, playback);

        // Start a new MediaSession
        mediaSession = new MediaSessionCompat(this, "MusicServiceBradalio");
        // Publishing the token is what lets MediaBrowser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(playbackManager.getMediaSessionCallback());
        // With these flags, media buttons and transport controls reach the PlaybackManager
        // callback set just above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent nowPlayingIntent = new Intent(context, ListRadioActivity.class);
        // Tapping the session activity opens ListRadioActivity; FLAG_UPDATE_CURRENT keeps an
        // existing PendingIntent for request code 99 but replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        extras = new Bundle();
        MediaUtils.setSlotReservationFlags(extras, true, true, true);
        mediaSession.setExtras(extras);

        playbackManager.updatePlaybackState(null);

        try {
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            // The service cannot work without its notification manager, so creation fails with an
            // unchecked exception.
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }

        // On TV devices Cast is never set up and castSessionManager stays null, which onDestroy
        // checks before removing the listener.
        if(!TvModeDetector.isTvMode(this)){
            try {
                // Инициализация поддержки ChromeCast
                castSessionManager = CastContext.getSharedInstance(this).getSessionManager();
                castSessionListener = new CastSessionListener();
                castSessionManager.addSessionManagerListener(castSessionListener, CastSession.class);
            } catch (Exception e) {
                // Any Cast setup error leaves Cast disabled for this instance instead of failing
                // onCreate.
                castSessionManager = null;
                castSessionListener = null;
                Log.e("MusicService", e.toString());
            }
        }

        mediaRouter = MediaRouter.getInstance(getApplicationContext());

        registerCarStatusReceiver();

        // Pairs with the unregister in onDestroy; onEvent receives events only between the two.
        EventBus.getDefault().register(MusicService.this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before sleepReceiver is registered below, since it creates both that receiver
        // and its filter.
        createSleepReceiver();

        // Регистрация ресиверов проверки сетевой активности для переподключения
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(sleepReceiver, sleepFilter);

        Logger.d(TAG, "onCreate end");

    }

    /**
     * Подготовка фильтра и ресивера слипа
     */
    private void createSleepReceiver(){
        sleepFilter = new IntentFilter();
        sleepFilter.addAction("com.bradalio.radio.Intent.MESSAGE_SLEEP");
        sleepReceiver = new SleepTimerReceiver(this);
    }

    private void registerCarStatusReceiver() {
        // Register a receiver for Android Auto bind / unbind intents from the Android Auto app
        IntentFilter carModeFilter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        carStatusReceiver = new AutoConnectionReceiver(this);
        registerReceiver(carStatusReceiver, carModeFilter);
    }

    private void unregisterCarStatusReceiver() {
        unregisterReceiver(carStatusReceiver);
    }

    @Subscribe
    public void onEvent(MusicEvent event){

        switch (event){
            case CHANGE_TEME:
                // On a theme change a playing stream is paused and the notification removed. The
                // 64 ms ServiceStartRunnable is queued on delayedStopHandler, so an onStartCommand
                // that clears that handler's queue first also drops it.
                if(playbackManager.getPlayback().isPlaying()){
                    playbackManager.handlePauseRequest();
                    // на всякий случай проверяем
                    // запуск повторный сервиса если выключение услужбы произошло мгновенно
                    // хотя вряд ли нужно
                    delayedStopHandler.postDelayed(new ServiceStartRunnable(this), 64);
                }

                if(notificationManager != null) {
                    notificationManager.stopNotification();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Logger.d(TAG, "onPlayback_777 onStartCommand flags: " + flags + ", startID: " + startId);
        // Commands arrive as ACTION_CMD with a CMD_NAME extra; other intents go to
        // MediaButtonReceiver. A null intent, as in a sticky restart, skips both and only rearms
        // the stop check.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra("CMD_NAME");
            if ("com.bradalio.radio.ACTION_CMD".equals(action)) {
                if ("CMD_PAUSE".equals(command)) {
                    playbackManager.handlePauseRequest();
                } else if ("CMD_STOP_CASTING".equals(command)) {
                    // Passing true also stops playback on the receiver; the listener's
                    // onSessionEnded then switches back to a local playback.
                    CastContext.getSharedInstance(this)
                            .getSessionManager().endCurrentSession(true);
                }
            } else {
                // Try to handle the intent as a media button event wrapped by MediaButtonReceiver
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }

        // Задержка перед проверкой, нужно ли вообще запускать сервис?
        // если уже лсущается что-то, то он не будет остановлен
        delayedStopHandler.removeCallbacksAndMessages(null);

        // By default the stop check runs after STOP_DELAY, 30000 ms.
        long delaytime = STOP_DELAY;

        // "empty" is the default when no station was ever stored, and together with "none" it
        // means there is nothing to resume.
        String currMusic = preferences.getString("key_current_music", "empty");

        // Example: the system recreates the killed service, onCreate sets isServiceStarting, and a
        // real station id is stored. The check then runs after 2000 ms and DelayedStopHandler
        // plays that station. Once onPlaybackStart clears the flag, later starts just wait 30000
        // ms.
        if(isServiceStarting && !currMusic.equals("empty") && !currMusic.equals("none")) {

            Logger.d(TAG, "onPlayback_777  Похоже восстановление после краха!");

            isResumePending = true;
            delaytime = 2000L;
        }

        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        delayedStopHandler.sendEmptyMessageDelayed(0, delaytime);

        // возвращаем значение, проинструктировав, чтобы система заново создала сервис
        // и вызвала onStartCommand(), но не передавалась ранее полученная Intent
        return START_STICKY;
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                     Bundle rootHints) {
        Logger.d(TAG, "OnGetRoot: clientPackageName=" + clientPackageName,
                "; clientUid=" + clientUid + " ; rootHints=", rootHints);
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!packageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.
            Logger.e(TAG, "OnGetRoot: IGNORING request from untrusted package "
                    + clientPackageName);
            // A non-null empty root lets the client connect, and onLoadChildren answers that root
            // with an empty list.
            return new MediaBrowserServiceCompat.BrowserRoot("__EMPTY_ROOT__", null);
        }

        // Only clients that pass validation are registered with MediaUtils.
        MediaUtils.registerClient(clientPackageName);

        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(String parentId,
                                   MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.d(TAG, "OnLoadChildren: parentMediaId=", parentId);
        if("__EMPTY_ROOT__".equals(parentId)) {
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else if (musicProvider.isInitialized()) {
            // if music library is ready, return immediately
            result.sendResult(musicProvider.loadChildren(parentId, getResources()));
        } else {
            // otherwise, only return results when the music library is retrieved
            result.detach();
            // After detach, the result must be sent later; that is left to AlbumArtLoadCallback,
            // which gets both the result and the parent id.
            musicProvider.retrieveMediaAsync(new AlbumArtLoadCallback(this,
                    result, parentId));
        }
    }

    @Override
    public void onNotificationRequired() {
        notificationManager.startNotification();
    }

    /*
    * Callback method called from PlaybackManager whenever the playback state changes.
    */
    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat state) {
        // Every state from PlaybackManager is copied into the session so connected controllers
        // receive it.
        mediaSession.setPlaybackState(state);
    }

    /**
     * A simple handler that stops the service if playback is not active (playing)
     */
    private static class DelayedStopHandler extends Handler {

        /**
         * A weak reference keeps a pending delayed message from holding on to a destroyed service.
         */
        private final WeakReference<MusicService> serviceRef;

        private DelayedStopHandler(MusicService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = serviceRef.get();
            // Does nothing when the service is gone or has no playback.
            if (service != null && service.playbackManager.getPlayback() != null) {

                // Если идёт запись, остановку сервиса откладываем
                RadioComponent appComponent = RadioApplication.getAppComponent();
                // Fetches the RecordManager late if onCreate could not get one.
                if(appComponent != null) {
                    if(service.recordManager == null){
                        service.recordManager = appComponent.getRecordManager();
                    }
                }
                // An active recording keeps the service alive. No new check is scheduled here, so
                // the next one comes only from a later onStartCommand or onPlaybackStop.
                if (service.recordManager != null && service.recordManager.isActiveRecord()) {
                    Logger.d(TAG, "Ignoring delayed stop since the RecordManager is in use.");
                    return;
                }

                // Paused counts as in use too, so a paused stream keeps the service running.
                if (service.playbackManager.getPlayback().isPlaying()
                        || service.playbackManager.getPlayback().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    Logger.d(TAG, "Ignoring delayed stop since the media player is in use.");
                    return;
                }

                // The flag is cleared before acting, so a restart resumes at most once.
                if(service.isResumePending){

                    service.isResumePending = false;

                    String currMusic = service.preferences.getString("key_current_music", "none");
                    Logger.d(TAG, "onPlayback_777  Пытаемся запустить на проигрывание currMusic: " + currMusic);

                    // Plays the stored station, then starts the service explicitly so it keeps
                    // running after clients unbind.
                    service.playbackManager.setCurrentMusicId(currMusic);
                    service.playbackManager.handlePlayRequest();

                    service.startService(new Intent(service.getApplicationContext(), MusicService.class));

                } else {

                    Logger.d(TAG, "Stopping service with delay handler.");
                    service.stopSelf();
                }
            }
        }
    }

    @Override
    public void onPlaybackStop() {
        mediaSession.setActive(false);
        delayedStopHandler.removeCallbacksAndMessages(null);
        // Any pending message, including a resume check, is dropped before the new 30000 ms stop
        // check is queued.
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        // Passing true also removes the foreground notification.
        stopForeground(true);

        Logger.d(TAG, "onPlayback_777 Stop id: " + playbackManager.getPlayback().getCurrentMediaId());
        playbackManager.setActive(false);
    }

    @Override
    public void onPlaybackStart() {

        // The service needs to continue running even after the bound client (usually a
        // MediaController) disconnects, otherwise the music playback will stop.
        // Calling startService(Intent) will keep the service running until it is explicitly killed.

        try {
            // Errors while activating the session are printed and ignored so the start steps below
            // still run.
            mediaSession.setActive(true);
        } catch (OutOfMemoryError|Exception e){
            e.printStackTrace();
        }

        // Playback is active now, so no pending stop check may fire.
        delayedStopHandler.removeCallbacksAndMessages(null);
        if(playbackManager.getPlayback().getCurrentMediaId() != null) {
            Logger.d(TAG, "onPlayback_777 Start id: " + playbackManager.getPlayback().getCurrentMediaId());
        }

        // From here on, onStartCommand no longer treats a start as a restart to resume.
        isServiceStarting = false;

        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    // Блок действий при удалении из памяти сервиса
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Always release the MediaSession to clean up resources
        // and notify associated MediaController(s).

        EventBus.getDefault().unregister(MusicService.this);

        unregisterReceiver(sleepReceiver);
        unregisterCarStatusReceiver();
        unregisterReceiver(connectivityReceiver);

        // Playback is stopped and the notification removed before the session and provider are
        // released at the end.
        playbackManager.handleStopRequest(null);

        notificationManager.stopNotification();

        if (castSessionManager != null) {
            castSessionManager.removeSessionManagerListener(
                    castSessionListener, CastSession.class);
        }
        // Drops pending stop or resume messages so none runs after destruction.
        delayedStopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
        musicProvider.release();

    }

    /**
     * Класс наблюдателей за подключением и отключением пользователя от Chromecast
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStartFailed(CastSession session, int error) {

        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {}

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {}

        @Override
        public void onSessionStarting(CastSession session) {}

        @Override
        public void onSessionEnding(CastSession session) {
            // Calls savePosition on the current playback while it still exists, before
            // onSessionEnded replaces it.
            playbackManager.getPlayback().savePosition();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {

            // Вызывается при отключении от Chromecast, переключаемся на локальное воспроизведение.
            Logger.d(TAG, "onSessionEnded");
            // The device name is removed from the shared Bundle, and setExtras is called again to
            // publish the change to clients.
            extras.remove("com.bradalio.radio.CAST_NAME");
            mediaSession.setExtras(extras);
            Playback playback;
            if(playServicesChecker.isAvailable(getApplicationContext())){
                playback = new PlayServicesPlayback(getApplicationContext(), musicProvider);
            } else {
                playback = new LocalPlayback(getApplicationContext(), musicProvider);
            }
            // Undoes the attachment of the session to MediaRouter made in onSessionStarted.
            mediaRouter.setMediaSessionCompat(null);
            playbackManager.switchToPlayback(playback, false);
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {

            // Publishes the Cast device's friendly name in the session extras under CAST_NAME.
            extras.putString("com.bradalio.radio.CAST_NAME", session.getCastDevice().getFriendlyName());
            mediaSession.setExtras(extras);
            CastPlayback playback  = new CastPlayback(musicProvider, MusicService.this);
            // Attaches the session to MediaRouter before the playback switches to the Cast device.
            mediaRouter.setMediaSessionCompat(mediaSession);
            playbackManager.switchToPlayback(playback, true);

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int watResumed) {

        }

        @Override
        public void onSessionSuspended(CastSession session, int i) {

        }
    }

}
