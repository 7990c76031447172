/*
 * Shows the current station or recording, with play/pause, favorite and record-menu buttons, kept
 * in step with the activity's MediaControllerCompat. In onStart, connectToController pushes the
 * controller's current metadata and playback state through updateMetadata and updatePlaybackState.
 * It then registers mediaCallback, so later changes take the same path. onStop removes that
 * callback and also the EventBus and RecordManager subscriptions. currentMediaId, set from each
 * metadata update, is the key that updateViews, updateFavoriteIcon and RecordMenuItemListener use
 * for musicProvider lookups. musicProvider and recordManager are injected in onCreate, before
 * onStart uses them.
 */
package com.bradalio.radio.ui;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.ArtworkLoader;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.PlayerEvent;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the playback controls and the current media information.
 */
public class PlaybackControlsFragment extends Fragment {
    static final String TAG = Logger.makeLogTag(PlaybackControlsFragment.class);

    private ImageButton playPauseButton;
    private TextView stationNameView;
    private TextView titleView;
    private TextView artistView;
    private TextView extraInfoView;
    private ImageView favoriteButton;
    private ImageButton recordMenuButton;

    /**
     * Empty until the first non-null metadata arrives. musicProvider lookups and the rename action
     * in RecordMenuItemListener both depend on this id.
     */
    String currentMediaId = "";
    /**
     * Icon URI of the last artwork handled, so repeated metadata for the same URI starts no new
     * fetch.
     */
    private String lastArtworkKey;

    MusicProvider musicProvider;

    RecordManager recordManager;

    Navigator navigator;


    /**
     * Subscribed to recordManager in onStart and unsubscribed in onStop.
     */
    RecordManager.Callback recordCallback = new PlaybackControlsCallback(this);

    /**
     * Registered with the controller by connectToController and unregistered in onStop.
     */
    private final MediaControllerCompat.Callback mediaCallback =
            new PlaybackMediaControllerCallback(this);

    /**
     * Returns early when detached or when metadata is null, leaving the views as they were. Any
     * Exception or OutOfMemoryError in the update is caught and printed, so a failure partway
     * leaves the earlier steps applied.
     */
    void updateMetadata(MediaMetadataCompat metadata) {

        Logger.d(TAG, "onMetadataChanged ", metadata);

        if (getActivity() == null) {
            Logger.e(TAG, "onMetadataChanged called when getActivity " +
                    "null,this should not happen if the callback was properly unregistered. Ignoring.");
            return;
        }
        if (metadata == null) {
            return;
        }

        try {

            // Set first, because updateViews and updateFavoriteIcon both look up this id.
            currentMediaId = metadata.getDescription().getMediaId();
            updateViews();

            updateFavoriteIcon();

            int primaryColor;
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.animal_image});
            int image = ta.getResourceId(0, 0);
            ta.recycle();

            ContextCompat.getDrawable(getActivity(), image);
            ContextCompat.getDrawable(getActivity(), image);

            TypedArray colorAttrs = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark});
            primaryColor = colorAttrs.getResourceId(0, 0);
            colorAttrs.recycle();

            String artUrl = null;
            if (metadata.getDescription().getIconUri() != null) {
                artUrl = metadata.getDescription().getIconUri().toString();
            }
            // TextUtils.equals treats two nulls as equal. If URI "a" arrives twice, the second
            // update changes nothing.
            if (!TextUtils.equals(artUrl, lastArtworkKey)) {
                lastArtworkKey = artUrl;
                Bitmap bitmap = metadata.getDescription().getIconBitmap();

                ArtworkLoader loader = ArtworkLoader.getInstance();
                // The loader is asked to fetch by URI only when the description carries no
                // embedded bitmap.
                if (bitmap == null) {
                    loader.fetch(lastArtworkKey);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guards as updateMetadata: a detached fragment or a null state is ignored.
     */
    void updatePlaybackState(PlaybackStateCompat state) {
        Logger.d(TAG, "onPlaybackStateChanged ", state);
        if (getActivity() == null) {
            Logger.e(TAG, "onPlaybackStateChanged called when getActivity " +
                    "null,this should not happen if the callback was properly unregistered. Ignoring.");
            return;
        }
        if (state == null) {
            return;
        }
        boolean enablePlay = false;
        // Only paused and stopped show the play icon. Playing, buffering, error and any other
        // state show pause. For example, STATE_ERROR logs its message and falls through to the
        // pause icon.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                enablePlay = true;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                Logger.w(TAG, "error playbackstate: ", state.getErrorMessage());
                break;
        }


        if (enablePlay) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_2));
        } else {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_2));
        }

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        String extraInfo = null;
        // The extra line appears only when the controller's extras bundle carries CAST_NAME.
        // Otherwise showExtraInfo(null) hides it.
        if (controller != null && controller.getExtras() != null) {
            String castName = controller.getExtras().getString(
                    "com.bradalio.radio.CAST_NAME");
            if (castName != null) {
                extraInfo = getResources().getString(R.string.casting_to_device, castName);
            }
        }
        showExtraInfo(extraInfo);
    }

    private void tintMenuItem(Menu menu, int id, int color) {
        // Colors the title of the given menu item, if it exists
        MenuItem item = menu.findItem(id);
        if (item != null) {
            // toString drops any existing styling before the single color span is applied over the
            // whole title.
            SpannableString spanString = new SpannableString(item.getTitle().toString());

            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);

            item.setTitle(spanString);
        }
    }

    /**
     * Each call builds a fresh popup from menu_records_item and colors the rename, delete and
     * delete-all titles black. Clicks go to a new RecordMenuItemListener bound to this fragment.
     */
    void showRecordMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.menu_records_item);

        tintMenuItem(popup.getMenu(), R.id.id_rename, Color.BLACK);
        tintMenuItem(popup.getMenu(), R.id.id_delete, Color.BLACK);
        tintMenuItem(popup.getMenu(), R.id.id_delete_all, Color.BLACK);

        popup.setOnMenuItemClickListener(new RecordMenuItemListener(this));
        popup.show();
    }

    /**
     * play and pause do nothing when the activity has no media controller yet.
     */
    final void play() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    final void pause() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    /**
     * Picks one of two drawables according to whether musicProvider marks currentMediaId as a
     * favorite. It also runs on FAVORITE_ADDED events.
     */
    final void updateFavoriteIcon() {
        if (musicProvider.isFavorite(currentMediaId)) {
            favoriteButton.setImageResource(R.drawable.like);
        } else {
            favoriteButton.setImageResource(R.drawable.like_1);
        }
    }

    /**
     * The record button is first shown only for LocalRecords sources. If the track or station
     * lookup for currentMediaId fails, the method returns here and the texts keep their previous
     * values.
     */
    final void updateViews() {
        if (musicProvider.getSourceType() == MusicProvider.SourceType.LocalRecords) {
            recordMenuButton.setVisibility(View.VISIBLE);

            recordMenuButton.setOnClickListener(v -> showRecordMenu(v));
        } else {
            recordMenuButton.setVisibility(View.GONE);
        }

        MediaMetadataCompat metadata = musicProvider.getTrack(currentMediaId);
        if (metadata == null) {
            return;
        }

        Station station = musicProvider.getTrackInfo(currentMediaId);
        if (station == null) {
            return;
        }

        String sourceUri = metadata.getString("__SOURCE__");
        boolean isLocalPlaying = false;
        if ((sourceUri != null) && (!sourceUri.startsWith("http"))) {
            if (musicProvider.getSourceType() == MusicProvider.SourceType.LocalRecords) {
                recordMenuButton.setVisibility(View.VISIBLE);
                isLocalPlaying = true;
            } else {
                recordMenuButton.setVisibility(View.GONE);
            }
        } else {
            recordMenuButton.setVisibility(View.GONE);
        }

        String stationName = metadata.getString("com.bradalio.radio.METADATA_KEY_NAME_STREAM");
        // A missing title or subtitle becomes "" rather than null.
        String title = metadata.getDescription().getTitle() != null ? metadata.getDescription().getTitle().toString() : "";
        String artist = metadata.getDescription().getSubtitle() != null ? metadata.getDescription().getSubtitle().toString() : "";


        if (!isLocalPlaying) {

            // The station line appears only when it differs from the title. When a stream reports
            // its own name as the title, only one line shows.
            if (!stationName.equals(title)) {
                stationNameView.setVisibility(View.VISIBLE);
                stationNameView.setText(stationName);
            } else {
                stationNameView.setVisibility(View.GONE);
            }

        } else {
            stationNameView.setVisibility(View.GONE);
            // For local recordings, the station's name and comment replace the metadata title and
            // subtitle.
            title = station.getName();
            artist = station.getComment();
        }
        this.titleView.setText(title);
        this.artistView.setText(artist);
    }

    /**
     * null hides the extra line; any string, even an empty one, shows it.
     */
    public void showExtraInfo(String info) {
        if (info == null) {
            extraInfoView.setVisibility(View.GONE);
        } else {
            extraInfoView.setText(info);
            extraInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The current state is pushed before the callback is registered, so the views are filled even
     * if no change event follows.
     */
    public void connectToController() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        Logger.d(TAG, "onConnected, mediaController==null? ", controller == null);
        if (controller != null) {
            updateMetadata(controller.getMetadata());
            updatePlaybackState(controller.getPlaybackState());
            controller.registerCallback(mediaCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onCreateView and onStart use musicProvider and
        // recordManager.
        RadioApplication.getAppComponent().injectPlaybackControls(this);

    }

    /**
     * Created with the fragment and attached to the play/pause button in onCreateView.
     */
    private final View.OnClickListener buttonClickListener = new PlayPauseClickListener(this);



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);

        playPauseButton = rootView.findViewById(R.id.play_pause);
        playPauseButton.setEnabled(true);
        playPauseButton.setOnClickListener(buttonClickListener);

        recordMenuButton = rootView.findViewById(R.id.imageViewMenuRecords);
        if (recordMenuButton != null) {
            // While the source type is LocalRecords, updateViews replaces this listener with one
            // that opens showRecordMenu.
            recordMenuButton.setOnClickListener(new PlaybackControlsClickListener(this));
        }

        favoriteButton = rootView.findViewById(R.id.imageViewSetFavorite);
        favoriteButton.setOnClickListener(new FavoriteClickListener(this));

        stationNameView = rootView.findViewById(R.id.titleStation);
        titleView = rootView.findViewById(R.id.title);
        artistView = rootView.findViewById(R.id.artist);
        extraInfoView = rootView.findViewById(R.id.extra_info);

        // A tap on the panel outside the buttons goes to FullScreenClickListener.
        rootView.setOnClickListener(new FullScreenClickListener(this));


        return rootView;
    }

    /**
     * Sticky and delivered on the main thread, so a FAVORITE_ADDED posted before onStart registers
     * this fragment still arrives on registration. Other event types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event) {
        switch (event.getType()) {
            case FAVORITE_ADDED:
                updateFavoriteIcon();
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "fragment.onStart");

        if (MediaControllerCompat.getMediaController(getActivity()) != null) {
            connectToController();
        }
        // These two subscriptions are undone at the start of onStop, in reverse order.
        EventBus.getDefault().register(this);
        recordManager.subscribe(recordCallback);
    }

    @Override
    public void onStop() {
        // Record and bus subscriptions end before super.onStop. The controller callback is removed
        // last, if a controller is still attached.
        recordManager.unsubsribe(recordCallback);
        EventBus.getDefault().unregister(this);
        super.onStop();

        Logger.d(TAG, "fragment.onStop");
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mediaCallback);
        }
    }

}
