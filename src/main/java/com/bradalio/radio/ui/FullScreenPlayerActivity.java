/*
 * Shows a full-screen player for the current station and keeps it in step with the music service.
 * A media browser is built in onCreate and connected in onStart; connectSession takes a session
 * token, attaches a controller with controllerCallback and draws the current state and metadata
 * through updatePlaybackState and updateMediaDescription. A single-thread scheduler runs a
 * HandlerPostRunnable once a second while playback runs, and updatePlaybackPosition moves the seek
 * bar. The record button opens a purchase dialog or starts and tracks a 90-minute recording
 * through RecordManager, whose onSuccess and onError callbacks reset the record state. Billing
 * updates decide whether ads are off and whether recording is unlocked.
 */
package com.bradalio.radio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.billingclient.api.Purchase;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.bradalio.radio.MusicService;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.billing.BillingListener;
import com.bradalio.radio.billing.BillingStatus;
import com.bradalio.radio.billing.PurchaseHelper;
import com.bradalio.radio.billing.dialog.PurchaseDialog;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.PlayerEvent;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full screen player activity.
 */
public class FullScreenPlayerActivity extends BaseActivity implements RecordManager.Callback, BillingListener {
    private String adUnitId;

    static final String TAG = Logger.tagFor(FullScreenPlayerActivity.class);

    private ImageView playPauseButton;
    private ImageView backgroundImage;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView favoriteButton;
    TextView startTimeText;
    private TextView endTimeText;
    private TextView streamNameText;
    private TextView descriptionText;
    private TextView subtitleText;
    private ProgressBar loadingProgress;
    private View controllersView;
    private ImageView recordButton;
    /**
     * True while the record button shows the active animation. It is set when a recording starts
     * here and cleared by onSuccess, onError or updateRecordIndicator.
     */
    private boolean recording;

    /**
     * Last icon URI loaded; its "http" prefix decides whether Picasso loads it from the network or
     * from a local file.
     */
    private String iconUri;
    private Drawable pauseIcon;
    private Drawable playIcon;
    private SeekBar seekBar;
    /**
     * Last non-null state passed to updatePlaybackState. It stays null until the first state
     * arrives, and updatePlaybackPosition and updateTrackInfo both check for that.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    final Handler mHandler = new Handler();

    final Runnable updateProgressRunnable = new FullScreenUpdateRunnable(this);

    /**
     * Handle of the current repeating tick. It is cancelled before a new one is scheduled, so at
     * most one tick series runs at a time.
     */
    private ScheduledFuture<?> progressTask;

    /**
     * One background thread for the progress ticks. It is shut down in onDestroy, and after that
     * startProgressUpdates schedules nothing.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    @Inject
    MusicProvider stationManager;

    @Inject
    RecordManager recordManager;

    @Inject
    Navigator navigator;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    MediaBrowserCompat mediaBrowser;

    private final MediaControllerCompat.Callback controllerCallback =
            new PlayerCallback(this);
    private final MediaBrowserCompat.ConnectionCallback browserCallback =
            new FullScreenConnectionCallback(this);

    /**
     * Recording that this screen started or looked up for the current station. onSuccess and
     * onError compare against it to ignore reports about other recordings; it is null when no
     * recording is tracked.
     */
    private RecordRadiostationItem pendingRecord = null;


    /**
     * Gates the record button. It stays false until onBillingUpdated sees a subscription, premium,
     * donation or coffee purchase; feature availability alone does not set it.
     */
    private boolean purchaseActive = false;

    private PurchaseHelper purchaseHelper;
    private BillingStatus billingStatus;
    private PurchaseDialog purchaseDialog;

    /**
     * Billing queries delegate to billingStatus, which is only assigned in onCreate, so they are
     * valid only after onCreate has run.
     */
    @Override
    public boolean isFeatureAvailable() {
        return billingStatus.isFeatureAvailable();
    }

    @Override
    public boolean isDonationOwned() {
        return billingStatus.isDonationOwned();
    }

    @Override
    public boolean isPremiumOwned() {
        return billingStatus.isPremiumOwned();
    }

    @Override
    public boolean isSubscriptionActive() {
        return billingStatus.isSubscriptionActive();
    }

    @Override
    public boolean isCoffeeOwned() {
        return billingStatus.isCoffeeOwned();
    }

    private void refreshAds()
    {

    }

    /**
     * Brings the local recording flag into line with RecordManager for the current station's URL.
     * The animation is touched only when the two disagree, so repeated refreshes don't restart it.
     * Example: recording is false and the manager reports an active record, so the flag becomes
     * true and the animation starts; the next call with the same answer changes nothing.
     */
    private void updateRecordIndicator()
    {
        Station station = stationManager.getTrackInfo(currentMediaId);

        boolean isRec = recordManager.isActiveRecord(station.getUrl());

        if (isRec && !recording) {
            recording = isRec;
            startRecordAnimation();
        }

        if (!isRec && recording)
        {
            recording = isRec;
            stopRecordAnimation();
        }

    }


    /**
     * Shows the purchase dialog.
     */
    private void onPurchaseClicked()
    {
        Log.d(TAG, "Purchase button clicked.");

        // The dialog is created lazily once and reused. After recreation, onCreate restores it
        // from the fragment tag instead.
        if (null == purchaseDialog)
        {
            purchaseDialog = new PurchaseDialog();
            purchaseDialog.setListener(this);
        }


        // Skips showing when the dialog is already visible, so a second copy is never stacked.
        if (!isPurchaseDialogShowing())
        {
            purchaseDialog.show(getSupportFragmentManager(), "dialog_billing");

            if (null != purchaseHelper)
            {
                // The dialog is filled only once the helper's response code is non-negative;
                // otherwise it is shown without an update.
                if (purchaseHelper.getResponseCode() > -1)
                {
                    purchaseDialog.update(this);
                }
            }
        }
    }



    /**
     * Refreshes ads only when they are disabled; an enabled state leaves them alone.
     */
    private void onAdsStateChanged() {
        if (RadioApplication.isAdsDisabled()) {
            refreshAds();
        }
    }

    /**
     * Removes only the first entry equal to item, editing the caller's list in place. Removing
     * through the iterator avoids a ConcurrentModificationException. If item is absent, the list
     * is left unchanged.
     */
    private void removeFromList(List<String> skuList, String item) {
        Iterator<String> it = skuList.iterator();

        while (it.hasNext()) {
            String sku = it.next();
            if (sku.equals(item)) {
                it.remove();
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_player);

        initializeToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        // Injection fills stationManager, recordManager and navigator. It must come before
        // handleIntent and the record-button setup below, which both read stationManager.
        RadioApplication.getAppComponent().injectFullScreenPlayer(this);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        loadPlayerIcons();

        nextButton = (ImageView) findViewById(R.id.next);

        previousButton = (ImageView) findViewById(R.id.prev);

        startTimeText = (TextView) findViewById(R.id.startText);

        endTimeText = (TextView) findViewById(R.id.endText);

        seekBar = (SeekBar) findViewById(R.id.seekBar1);

        streamNameText = (TextView) findViewById(R.id.line1);
        descriptionText = (TextView) findViewById(R.id.line2);
        subtitleText = (TextView) findViewById(R.id.line3);


        loadingProgress = (ProgressBar) findViewById(R.id.progressBar1);
        controllersView = findViewById(R.id.controllers);

        favoriteButton = (ImageView) findViewById(R.id.imageViewSetFavorite);

        recordButton = (ImageView) findViewById(R.id.imageViewRec);

        // Screen size in dp is the pixel size divided by density. Example: 1080x1920 px at density
        // 3 gives 360x640 dp, so the dpHeight > 600 branch is taken.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        float density  = getResources().getDisplayMetrics().density;
        int dpHeight = (int) (height / density);
        int dpWidth  = (int) (width / density);

        if (dpWidth > 1200) {
        }

        if (dpHeight > 600) {
            adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_main_screen_id_bradalio);
        }
        else
        {
            adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_main_screen_id_bradalio);
        }


        if (!RadioApplication.isAdsDisabled()) {
            // getDimension returns pixels, and the value is divided by density before being used
            // as padding. Example: 48 px at density 3 pads by 16 on each side.
            float dimensionInDp = getResources().getDimension(R.dimen.main_screen_image_padding_with_ads);
            final float scale = getResources().getDisplayMetrics().density;
            int dimensionInPixel = (int) (dimensionInDp / scale);

            backgroundImage.setPadding(dimensionInPixel, dimensionInPixel, dimensionInPixel, dimensionInPixel);

            if (controllersView instanceof LinearLayout) {
            }
        }

        //SeekBar appearance customization
        seekBar.getProgressDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        // SeekBar.getThumb exists only from API 16, so the thumb is tinted only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        }

        favoriteButton.setOnClickListener(new ToggleFlagClickListener(this));

        nextButton.setOnClickListener(new NextClickListener(this));

        previousButton.setOnClickListener(new PreviousClickListener(this));

        playPauseButton.setOnClickListener(new FullScreenPlayPauseListener(this));

        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        if (savedInstanceState == null) {
            // only update from the intent if we are not recreating from a config change:
            handleIntent(getIntent());
        }

        // Only constructed here; the connection itself is made in onStart so that it pairs with
        // the disconnect in onStop.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class), browserCallback, null);


        // For local records the button only gets an inactive image and no click listener, so
        // tapping it does nothing.
        if (stationManager.getSourceType() == MusicProvider.SourceType.LocalRecords)
        {
            recordButton.setImageResource(R.drawable.rec_1_notactive);
        }
        else {

            recordButton.setOnClickListener(v -> {

                // Without an active purchase, any tap opens the purchase dialog instead of
                // recording.
                if (!purchaseActive) {
                    onPurchaseClicked();
                } else {

                    if (!recording) {
                        Station station = stationManager.getTrackInfo(currentMediaId);

                        // Only URLs starting with "http" are recorded; any other station returns
                        // silently with no state change.
                        if (!station.getUrl().startsWith("http"))
                            return;

                        if (!recording) {

                            // Unsupported stream types get a message and leave the flag and
                            // animation untouched.
                            if (!recordManager.isRecordableStream(station.getUrl())) {
                                showMessage(getResources().getString(R.string.type_stream_record_not_supported));
                                return;
                            }


                            // The flag and animation are set before the record starts, so the
                            // button reacts at once.
                            recording = true;
                            startRecordAnimation();

                            // The record holds a copy built from the station plus its URL.
                            pendingRecord = new RecordRadiostationItem(new Station(station),
                                    station.getUrl());

                            // 90 * 60 * 1000 = 5,400,000 ms, so each recording is limited to 90
                            // minutes.
                            pendingRecord.setDuration(90* 60L * 1000L);

                            try {
                                // Subscribing before starting makes sure this activity receives
                                // the onSuccess or onError report for the record.
                                recordManager.subscribe(this);
                                recordManager.startRecord(pendingRecord);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Nothing is recorded, so the state set above is reset as a
                                // failed recording resets it.
                                onError(pendingRecord, e);
                            }
                        }
                    } else {
                        // While recording, if no record is tracked here, it is looked up by the
                        // station URL. If none is found, nothing is shown.
                        if (pendingRecord == null) {
                            Station station = stationManager.getTrackInfo(currentMediaId);
                            pendingRecord = recordManager.getRecord(station.getUrl());
                        }

                        // Subscribes again so that the end of the record reported from the
                        // dialog's action still resets this screen.
                        if (pendingRecord != null) {
                            recordManager.subscribe(this);

                            FixedRecordDialog fixedRecordDialog = new FixedRecordDialog();
                            fixedRecordDialog.setRecord(pendingRecord);
                            FixedRecordDialog.showDialog(this.getSupportFragmentManager(), fixedRecordDialog);
                        }

                    }
                }

            });
        }

        // billingStatus must exist before PurchaseHelper, which receives its listener.
        billingStatus = new BillingStatus(this);

        if (null != savedInstanceState)
        {
            // After recreation, re-attaches the dialog the fragment manager kept, so
            // isPurchaseDialogShowing sees it.
            purchaseDialog = (PurchaseDialog) getSupportFragmentManager().findFragmentByTag("dialog_billing");
        }

        purchaseHelper = new PurchaseHelper(this, billingStatus.getListener());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tick first, then stops the thread, so no later tick is scheduled.
        stopProgressUpdates();
        scheduler.shutdown();
    }

    @Override
    public void onError(RecordRadiostationItem item, Throwable error) {
        // Reacts only to the tracked record. runOnUiThread keeps the view changes on the main
        // thread whichever thread reports the error.
        if (pendingRecord.equals(item))
            runOnUiThread(() -> {
                recordManager.unsubsribe(this);
                pendingRecord = null;
                recording = false;
                stopRecordAnimation();
                showMessage(getResources().getString(R.string.error_record_radiostation));
            });
    }

    final void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a tick already running finish but stops later ones.
            progressTask.cancel(false);
        }
    }

    final void startProgressUpdates() {
        stopProgressUpdates();
        if (!scheduler.isShutdown()) {
            // The first tick comes after 100 ms and then one every 1000 ms.
            progressTask = scheduler.scheduleAtFixedRate(new HandlerPostRunnable(this),
                    100L, 1000L,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void loadPlayerIcons() {
        // Below Lollipop the icons come from SVG raw resources as picture drawables, and the
        // button is switched to a software layer so they draw. From Lollipop on, vector drawables
        // are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SVG pause = SVGParser.getSVGFromResource(getResources(), R.raw.pause);
            SVG play = SVGParser.getSVGFromResource(getResources(), R.raw.play);


            pauseIcon = pause.createPictureDrawable();
            playIcon = play.createPictureDrawable();

            playPauseButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } else {
            pauseIcon = ContextCompat.getDrawable(this, R.drawable.ic_pause);
            playIcon = ContextCompat.getDrawable(this, R.drawable.ic_play);

        }
    }

    private void startRecordAnimation()
    {
        recordButton.setImageResource(R.drawable.rec_2);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.active_record);
        recordButton.startAnimation(animation);
    }

    private void stopRecordAnimation()
    {
        // Clears both the view animation and any property animator before restoring the idle
        // image.
        recordButton.clearAnimation();

        recordButton.animate().cancel();
        recordButton.setImageResource(R.drawable.rec_1);
    }

    /**
     * Fills the three text lines from the current media id's metadata and returns early if
     * metadata or description is missing. While playing, a title equal to the stream name means no
     * separate track title exists, so the display description is shown and the subtitle hidden. A
     * different title becomes line two and the subtitle line three. In any other state only the
     * description is shown.
     */
    private void updateTrackInfo() {

        MediaMetadataCompat metadata = stationManager.getTrackWithArt(currentMediaId);

        if (metadata == null) {
            return;
        }

        MediaDescriptionCompat description = metadata.getDescription();

        if (description == null) {
            return;
        }


        // Stream name is read from a custom metadata key, not a standard one.
        String stationNameStream = metadata.getString("com.bradalio.radio.METADATA_KEY_NAME_STREAM");


        streamNameText.setText(stationNameStream);

        if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {

            String desc = "";
            if (description.getTitle() != null) {
                desc = description.getTitle().toString();
            }

            if (desc.equals(stationNameStream)) {
                descriptionText.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
                subtitleText.setVisibility(View.INVISIBLE);
            } else {

                descriptionText.setText(desc);

                subtitleText.setText(description.getSubtitle());
                subtitleText.setVisibility(View.VISIBLE);
            }
        } else {
            descriptionText.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
            subtitleText.setVisibility(View.INVISIBLE);
        }

        // Always ends by refreshing the favourite and record indicators.
        updateFavoriteIcon();
    }



    /**
     * Returns without change until a state exists. Example: position 10,000 ms, last update 2,500
     * ms ago, speed 1.0 gives a progress of 12,500.
     */
    final void updatePlaybackPosition() {
        if (playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Unless paused, estimate the position from the time elapsed since the
            // last position update and the playback speed.
            long timeDelta = SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime();
            currentPosition += (int) timeDelta * playbackState.getPlaybackSpeed();
        }

        seekBar.setProgress((int) currentPosition);
    }



    /**
     * Chooses the filled or outline heart from the provider and then refreshes the record
     * indicator, so every track refresh updates both.
     */
    final void updateFavoriteIcon() {

        if (stationManager.isFavorite(currentMediaId)) {
            favoriteButton.setImageResource(R.drawable.like);
        } else {
            favoriteButton.setImageResource(R.drawable.like_1);
        }

        updateRecordIndicator();
    }



    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The description travels as a parcelable extra under a custom key; an intent without it
        // changes nothing.
        MediaDescriptionCompat description = intent.getParcelableExtra(
                "com.bradalio.radio.CURRENT_MEDIA_DESCRIPTION");
        if (description != null) {
            updateMediaDescription(description);
        }
    }

    /**
     * A null icon URI keeps the previous image. Non-http URIs are treated as file paths. An
     * OutOfMemoryError while loading is only logged, leaving the current image.
     */
    private void loadStationIcon(MediaDescriptionCompat description) {

        if (description.getIconUri() == null) {
            return;
        }

        iconUri = description.getIconUri().toString();

        try {
            if (iconUri.startsWith("http")) {
                RequestCreator loader = Picasso.with(this).load(iconUri);
                loader.placeholder(R.drawable.stub_image_station);
                loader.into(backgroundImage);
            } else {

                RequestCreator loader = Picasso.with(this).load(new File(iconUri));
                loader.placeholder(R.drawable.stub_image_station);
                loader.into(backgroundImage);
            }
        } catch (OutOfMemoryError ex) {
            Logger.error(TAG, ex.toString());
        }
    }

    /*
    Updates the seek bar range and the total time from the track duration
     */
    void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        Logger.debug(TAG, "updateDuration called ");

        // Integer.MAX_VALUE stands for an unknown duration. The provider's track is preferred, and
        // a missing track keeps the unknown value.
        int duration = Integer.MAX_VALUE;

        if (stationManager != null) {

            MediaMetadataCompat mediaMetadataCompat = stationManager.getTrack(metadata.getDescription().getMediaId());
            if (mediaMetadataCompat == null) {
                duration = Integer.MAX_VALUE;
            } else {
                duration = (int) mediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            }
        } else {
            duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }

        // Unknown (MAX_VALUE) or -1 hides the seek bar and both times. Example: 185,000 ms keeps
        // them visible, sets the max to 185000 and shows "03:05".
        if (duration == Integer.MAX_VALUE || duration == -1) {
            seekBar.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
        } else {
            startTimeText.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
        }


        // The max and end text are set even when hidden, so they are ready if later shown.
        seekBar.setMax(duration);

        String totalTime = DateUtils.formatElapsedTime(duration / 1000);
        endTimeText.setText(totalTime);
    }

    /**
     * Registers the callback, then reads the current state and metadata, so the screen is right
     * before the first callback arrives. Buffering stops updates inside updatePlaybackState, but
     * the check below restarts them for playing or buffering.
     */
    void connectSession(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(controllerCallback);

        PlaybackStateCompat state = mediaController.getPlaybackState();
        updatePlaybackState(state);
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            updateMediaDescription(metadata.getDescription());

            updateDuration(metadata);
        }
        updatePlaybackPosition();
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            startProgressUpdates();
        }
    }

    void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }

        // Cached before anything else, because updateTrackInfo at the end reads it.
        playbackState = state;
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null && MediaControllerCompat.getMediaController(this).getExtras() != null) {
            String castName = MediaControllerCompat.getMediaController(this).getExtras().getString("com.bradalio.radio.CAST_NAME");

            // Without a cast name, the subtitle is cleared to an empty string.
            String line3Text = castName == null ? "" :
                    getResources().getString(R.string.casting_to_device, castName);
            subtitleText.setText(line3Text);

        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                loadingProgress.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(pauseIcon);

                controllersView.setVisibility(View.VISIBLE);
                startProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                controllersView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playIcon);

                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                loadingProgress.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playIcon);
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playIcon);
                loadingProgress.setVisibility(View.VISIBLE);
                // Buffering overwrites the subtitle with the loading text.
                subtitleText.setText(R.string.loading);
                stopProgressUpdates();
                break;
            default:
                Logger.debug(TAG, "Unhandled state ", state.getState());
        }

        // Next and previous are shown only when the state's action bitmask includes the matching
        // skip action.
        nextButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0
                        ? View.INVISIBLE : View.VISIBLE);

        previousButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0
                        ? View.INVISIBLE : View.VISIBLE);

        // Runs last so the text lines use the state just stored; it may replace the subtitle set
        // above.
        updateTrackInfo();
    }


    /*
     * Remembers the media id of the description and refreshes the track info and the icon.
     */
    void updateMediaDescription(MediaDescriptionCompat description) {

        if (description == null) {
            return;
        }

        Logger.debug(TAG, "updateMediaDescription called ");

        // Stored before the refresh because updateTrackInfo and the favourite and record checks
        // look up this id.
        currentMediaId = description.getMediaId();
        updateTrackInfo();
        loadStationIcon(description);
    }

    /**
     * Starts empty until a description arrives; every lookup for track, favourite and record uses
     * it.
     */
    String currentMediaId = "";


    @Override
    public void notifyDataSetChanged(RecordManager.Callback.TypeChange type) {

    }


    /**
     * Returns true only when the dialog exists and is visible.
     */
    public boolean isPurchaseDialogShowing()
    {
        boolean result = false;

        if (  (null == purchaseDialog) || !purchaseDialog.isVisible())
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    @Override
    public void dismissPurchaseDialog()
    {
        if (null != purchaseDialog)
        {
            // Resets the dialog's contents before closing it.
            purchaseDialog.reset();
            purchaseDialog.close();
        }
    }

    @Override
    public void refreshPurchaseDialog()
    {
        if (null != purchaseDialog)
        {
            purchaseDialog.update(this);
        }
    }

    @Override
    public void onPurchaseChecked(List<String> ownedSubs, String type) {
        // Only for "inapp" results, the first "isn_ads_disable" entry is removed from the caller's
        // list; other types pass through untouched.
        if (type.equals("inapp")) {
            removeFromList(ownedSubs, "isn_ads_disable");
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (null != mediaBrowser) {
            mediaBrowser.connect();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != mediaBrowser) {
            // Disconnects, then unregisters the callback. If a record is tracked, it stops
            // listening for its result; onStart does not subscribe again.
            mediaBrowser.disconnect();
        }


        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        if (pendingRecord != null)
            recordManager.unsubsribe(this);
    }

    @Override
    public void onSuccess(RecordRadiostationItem item) {
        // Same reset as onError, but without a message.
        if (pendingRecord.equals(item))
            runOnUiThread(() -> {
                recordManager.unsubsribe(this);
                pendingRecord = null;
                recording = false;
                stopRecordAnimation();
            });
    }


    @Override
    public int getSortedWeight() {
        return 0;
    }

    @Override
    public PurchaseHelper getPurchaseHelper() {
        return purchaseHelper;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here pairs with unregistering in onPause, so events arrive only while the
        // screen is in the foreground.
        EventBus.getDefault().register(this);
        CloudSync.isTemporaryAdBlocked(true);
        stationManager.setLoading(false);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event) {
        // Only CHANGE_DURATION is handled, and only when it is for the media id on screen; other
        // events are ignored.
        switch (event.getType())
        {
            case CHANGE_DURATION:

                if (currentMediaId.equals(event.getMetadata().getDescription().getMediaId()))
                {
                    updateDuration(event.getMetadata());
                }
                break;
            default:break;
        }
    }

    @Override
    public void onBillingUpdated(BillingStatus status, List<Purchase> purchases) {
        // Ads count as disabled if any entitlement holds, feature availability included.
        boolean adsDisabled;

        if (status.isFeatureAvailable()
                || status.isSubscriptionActive()
                || status.isCoffeeOwned()
                || status.isDonationOwned()
                || status.isPremiumOwned()) {
            adsDisabled = true;
        } else {
            adsDisabled = false;
        }

        // the ads are refreshed when they are disabled or when their state has changed
        boolean stateChanged = adsDisabled;
        if (RadioApplication.isAdsDisabled() != adsDisabled) {
            RadioApplication.setAdsDisabled(adsDisabled);
            stateChanged = true;
        }

        // Unlike the ads check, feature availability alone does not unlock recording.
        if (status.isSubscriptionActive()
                || status.isPremiumOwned()
                || status.isDonationOwned()
                || status.isCoffeeOwned()) {
            purchaseActive = true;
        } else {
            purchaseActive = false;
        }


        if (stateChanged) {
            // Posted to the UI thread so the ad refresh runs on the main thread whichever thread
            // delivers the billing update.
            runOnUiThread(() -> {
                onAdsStateChanged();
            });
        }
    }


    /**
     * Shows a plain alert with the message and one neutral "OK" button that just dismisses it.
     */
    void showMessage(String message)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);

        AlertDialog alert = builder.create();

        alert.show();
    }

}
