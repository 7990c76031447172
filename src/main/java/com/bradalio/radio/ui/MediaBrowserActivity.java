/*
 * Base activity that connects to MusicService through a MediaBrowserCompat and keeps the playback
 * controls card in step with the session. The browser is built in onCreate and connected in
 * onStart. Once it connects, the session token is used to build a MediaControllerCompat, which is
 * set on the activity and given controllerCallback; the controls fragment and subclasses are then
 * told that it is ready. Each playback state or metadata change then shows the controls when
 * hasMetadata holds and hides them otherwise. onStop saves favorites, removes the callback and
 * disconnects, so each onStart/onStop pair makes its own connection.
 */
package com.bradalio.radio.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bradalio.radio.MusicService;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.NetworkUtils;
import com.bradalio.radio.util.ThemeColors;

import java.lang.ref.WeakReference;

public abstract class MediaBrowserActivity extends BaseActivity implements MediaBrowserProvider {

    static final String TAG = Logger.makeLogTag(MediaBrowserActivity.class);

    /**
     * Created once in onCreate; connected in onStart and disconnected in onStop.
     */
    MediaBrowserCompat mediaBrowser;
    private PlaybackControlsFragment controlsFragment;
    private CardView controlsContainer;
    Menu optionsMenu;
    /**
     * Held weakly so this activity does not keep the provider alive; it stays null when the
     * application had no component at creation time.
     */
    WeakReference<MusicProvider> musicSourceRef;

    /**
     * Registered on the controller in connectController and removed in onStop; each change checks
     * the controller through hasMetadata rather than the passed value alone.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    Logger.debug(TAG, "Received playback state change to state " +
                            state.getState());
                    if (hasMetadata()) {
                        showPlaybackControls();
                    } else {
                        Logger.debug(TAG, "onConnected: hiding controls because metadata is null");
                        hidePlaybackControls();
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Null metadata hides the controls without consulting the controller.
                    if (metadata != null) {
                        Logger.debug(TAG, "Received metadata state change to mediaId="
                                + metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                                + " song="
                                + metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                        if (hasMetadata()) {
                            showPlaybackControls();
                        } else {
                            Logger.debug(TAG, "onMetadataChanged: hiding controls because metadata is Empty");
                            hidePlaybackControls();
                        }
                    } else {
                        Logger.debug(TAG, "onMetadataChanged: hiding controls because metadata is null");
                        hidePlaybackControls();
                    }
                }

            };

    /**
     * Called from onConnected with the browser's session token; a RemoteException from building
     * the controller is handled there by hiding the controls.
     */
    void connectController(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(MediaBrowserActivity.this,
                token);
        MediaControllerCompat.setMediaController(MediaBrowserActivity.this, mediaController);
        mediaController.registerCallback(controllerCallback);

        // Sets the first visibility, since the callback only reports later changes.
        if (hasMetadata()) {
            showPlaybackControls();
        } else {
            Logger.debug(TAG, "connectionCallback.onConnected: hiding controls because metadata is null");
            hidePlaybackControls();
        }

        // controlsFragment is looked up in onStart before connect() is called, so it is set by the
        // time onConnected arrives.
        if (controlsFragment != null) {
            controlsFragment.connectToController();
        }
        onMediaControllerConnected();
    }

    /**
     * Runs last in connectController, after the controller is registered and the controls fragment
     * has connected to it.
     */
    protected void onMediaControllerConnected() {
        // can be overridden by clients.
        Logger.debug(TAG, "onMediaControllerConnected");
    }

    /**
     * Returns false when no controller is registered, when either its metadata or playback state
     * is null, or when that state is NONE, STOPPED or ERROR.
     */
    protected boolean hasMetadata() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController == null || mediaController.getMetadata() == null || mediaController.getPlaybackState() == null)
            return false;

        int state = mediaController.getPlaybackState().getState();
        if (state == PlaybackStateCompat.STATE_NONE ||
                        state == PlaybackStateCompat.STATE_STOPPED ||
                        state == PlaybackStateCompat.STATE_ERROR) {
            return false;
        }

        return true;
    }


    protected void showPlaybackControls() {

        Logger.debug(TAG, "showPlaybackControls");

        // Offline, the controls are shown only when the music provider's source is LocalRecords;
        // offline with any other source, this method leaves them as they are.
        if (NetworkUtils.isOnline(this) || musicProvider.getSourceType() == MusicProvider.SourceType.LocalRecords)
        {
            // Any failure of the transaction, such as a commit after the state was saved, is
            // logged and the controls are left as they were.
            try {
                if(controlsContainer != null) {
                    controlsContainer.setVisibility(View.VISIBLE);
                }

                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom,
                                R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom)
                        .show(controlsFragment)
                        .commit();
            } catch (Exception ex) {
                Logger.error(TAG, ex.toString());
            }
        }
    }

    @Override
    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "Activity onCreate");

        // TaskDescription exists from Lollipop; it gives the recents entry the title, the white
        // launcher icon and a color from ThemeColors for colorPrimary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(getTitle().toString(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_white),
                    ThemeColors.getThemeColor(this, R.attr.colorPrimary, android.R.color.darker_gray)));
        }

        // Connection results arrive in browserConnectionCallback; no root hints are passed.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class), browserConnectionCallback, null);
        RadioComponent radioComponent = RadioApplication.getAppComponent();
        if(radioComponent != null) {
            musicSourceRef = new WeakReference<>(radioComponent.getMusicProvider());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio, menu);
        optionsMenu = menu;
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "Activity onStart");

        controlsContainer = (CardView) findViewById(R.id.controls_container);

        controlsFragment = (PlaybackControlsFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_playback_controls);
        if (controlsFragment == null) {
            // A missing controls fragment stops the start with an IllegalStateException.
            throw new IllegalStateException("Mising fragment with id 'controls'. Cannot continue.");
        }
        // The card color comes from the stored colorPrimaryTheme preference, black when it is
        // unset.
        int primaryTheme = preferences.getInt("colorPrimaryTheme", Color.BLACK);
        controlsContainer.setBackgroundColor(primaryTheme);
        // Controls start hidden; the controller connection shows them once hasMetadata holds.
        hidePlaybackControls();
        // The guard keeps connect() from being called on a browser that is already connected,
        // which MediaBrowserCompat rejects.
        if(!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "Activity onStop");
        // musicSourceRef stays null when onCreate found no application component.
        MusicProvider musicSource = musicSourceRef != null ? musicSourceRef.get() : null;
        // Favorites are saved on each stop while the provider is still reachable.
        if(musicSource != null) {
            musicSource.saveFavorites();
        }

        if (MediaControllerCompat.getMediaController(this) != null) {
            // Matches the registerCallback(controllerCallback) call in connectController.
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }

        // Disconnects after the callback is removed; the next onStart connects again and
        // connectController builds a new controller.
        mediaBrowser.disconnect();
        super.onStop();
    }

    private final MediaBrowserCompat.ConnectionCallback browserConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {

                @Override
                public void onConnected() {
                    Logger.debug(TAG, "onConnected");
                    try {
                        // getSessionToken is only valid while the browser is connected, which
                        // holds inside onConnected.
                        connectController(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        Logger.error(TAG, "could not connect media controller");
                        hidePlaybackControls();
                    }
                }
            };


    @Override
    void updateOptionsMenu() {

        // The menu may not exist yet when this runs; the purchase item is only ever hidden here,
        // never shown again.
        if(optionsMenu != null) {
            MenuItem actionPurchaseDisable = optionsMenu.findItem(R.id.action_purchase_ads_disable);
            if (RadioApplication.isAdsDisabled()) {
                // disable shopping button from menu
                actionPurchaseDisable.setVisible(false);
            }
        }
        super.updateOptionsMenu();
    }

    /**
     * Works before onStart has found the views: a null container or fragment is skipped, and
     * transaction errors are logged.
     */
    protected void hidePlaybackControls() {

        Logger.debug(TAG, "hidePlaybackControls");
        try {
            if(controlsContainer != null) {
                controlsContainer.setVisibility(View.GONE);
            }

            if (controlsFragment != null) {
                getFragmentManager()
                        .beginTransaction()
                        .hide(controlsFragment)
                        .commit();
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }
    }

}
