/*
 * Shows one page of stations in a RecyclerView. Page 0 lists the children handed to
 * fillBrowserAdapter, page 1 the favorites and page 2 the recently played stations. Pages 1 and 2
 * are looked up in the host activity's id map, and any page can be narrowed by a lowercase title
 * filter. onStart subscribes through onConnected once the browser is connected and registers the
 * connectivity receiver and controller callback that onStop removes, while onResume and onPause
 * pair the record-manager subscription. Taps reach onItemClick, which may show a billing dialog
 * before asking the host to play. Ad spacing comes from the static itemsPerAd, computed from the
 * item count and a measured height.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Fragment that lists the media items received from a {@link MediaBrowserCompat}
 * subscription in a RecyclerView.
 */
public class StationListFragment extends Fragment implements RadioListAdapter.HeightCallback {
    /**
     * The attaching activity has to implement this, because onAttach casts it to Host and
     * otherwise fails with a ClassCastException.
     */
    public interface Host extends MediaBrowserProvider {
        void playItem(MediaBrowserCompat.MediaItem item);
        void showError(CharSequence message);
    }

    static final String logTag = Logger.makeTag(StationListFragment.class);

    private SharedPreferences prefs;

    /**
     * Set in onAttach and cleared in onDetach. The lifecycle methods that use it assume it is
     * non-null between those two points.
     */
    Host callbacks;
    StationListFragment.AdProvider adProvider = StationListFragment.AdProvider.NATIVE;

    /**
     * Recomputed in onConnected, used for the subscription and used again in onStop to
     * unsubscribe.
     */
    String mediaId;
    /**
     * Lowercased by applyFilter, and null means the page is not filtered.
     */
    String filter;
    private Genre genre;
    /**
     * Selects the data source in fillBrowserAdapter: 0 is the children, 1 the favorites and 2 the
     * recent stations. Any other value gives an empty list.
     */
    int pageNumber;

    private static volatile int counter = 0;

    private String adUnitId;
    private String deviceId;
    /**
     * This is static, so it is shared by every instance. Once one fragment computes it, later
     * views skip the layout listener and turn ad mode on at once, and -1 means it has not been
     * computed yet.
     */
    static int itemsPerAd = -1; // computed in onHeightMeasured()
    private int itemCount;
    /**
     * Holds the height passed to onHeightMeasured and serves as the divisor there.
     */
    private int adCount;
    private int themeId;
    Navigator navigator;
    MusicProvider stationSource;
    RecordManager recordManager;

    View errorView;
    private TextView errorMessageView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    RadioListAdapter adapter;
    private  final int errorPlaybackState = PlaybackStateCompat.STATE_ERROR;
    private  volatile int positionIndex = 0;
    private  final int playingPlaybackState = PlaybackStateCompat.STATE_PLAYING;

    /**
     * Removes items in place through the iterator, which avoids a ConcurrentModificationException.
     * Each MediaItem whose lowercased title lacks the filter is dropped, and other objects stay.
     * For example, filter "rock" keeps "Classic Rock FM". A null title makes toString() throw.
     */
    private void filterItems(List<Object> data, String filter) {
        Iterator<Object> itr = data.iterator();
        while (itr.hasNext()) {
            Object v = itr.next();
            if (v instanceof MediaBrowserCompat.MediaItem) {
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) v;
                String title = item.getDescription().getTitle().toString().toLowerCase();
                if (!title.contains(filter)) {
                    itr.remove();
                }
            }
        }
    }

    private void addAllItems(List<Object> data) {
        for (Object item : data) {
        }
    }

    /**
     * Appends the MediaItems from the host's id map whose ids appear in the favorites set, in the
     * set's iteration order, and skips ids missing from the map. The host has to be a
     * ListRadioActivity, or the cast throws.
     */
    private void addFavoriteItems(List<Object> data) {
        Set<String> stations = this.stationSource.getFavorites();
        Map stationMap = ((ListRadioActivity) getActivity()).getMediaItemsById();

        for (String name : stations) {
            if (stationMap.containsKey(name)) {
                data.add(stationMap.get(name));
            }
        }
    }

    /**
     * Read by onHeightMeasured, where a count of 0 stops ad spacing from being computed.
     */
    synchronized void setItemCount(int count) {
        this.itemCount = count;
    }

    /**
     * Same as addFavoriteItems but driven by getLastPlayedIds; ids missing from the activity's map
     * are skipped.
     */
    private void addRecentItems(List<Object> data) {
        Set<String> stations = this.stationSource.getLastPlayedIds();
        Map stationMap = ((ListRadioActivity) getActivity()).getMediaItemsById();

        for (String stationId : stations) {
            if (stationMap.containsKey(stationId)) {
                data.add(stationMap.get(stationId));
            }
        }
    }

    /**
     * Marks each queued task cancelled so that its run() returns early when the posted Runnable
     * fires, then empties the list. The Runnables stay posted on the view but do no work.
     */
    private void cancelPendingTasks(List<StationListFragment.AdRefreshTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (StationListFragment.AdRefreshTask task : tasks) {
            task.setCancelled(true);
        }
        tasks.clear();
    }

    private List<StationListFragment.AdRefreshTask> pendingTasks = new ArrayList<>();
    private volatile int adIndex = 0;

    /**
     * Returns at once when the adapter holds no list.
     */
    private void addAds() {
        List<Object> oldData = adapter.getItems();
        if (oldData == null) { return; }
        addAllItems(oldData);

        // Visits positions 1, 1+itemsPerAd, 1+2*itemsPerAd and so on. For example, 40 items with
        // itemsPerAd 8 give 1, 9, 17, 25 and 33.
        for (int  i = 1; i <= oldData.size(); i += itemsPerAd) {
            if (getAdViewType() == StationListFragment.AdViewType.NATIVE_EXPRESS_AD_VIEW_TYPE &&
                    adProvider == StationListFragment.AdProvider.ADMOB) {
            }
        }
    }

    /**
     * Cancelling earlier tasks first means only the newest refresh does work. The new task is
     * posted to the RecyclerView's queue and runs on the UI thread.
     */
    final void scheduleAdRefresh() {
        cancelPendingTasks(pendingTasks);
        List<Object> oldData = adapter.getItems();
        StationListFragment.AdRefreshTask task = new StationListFragment.AdRefreshTask(oldData);
        pendingTasks.add(task);
        recyclerView.post(task);
    }

    /**
     * Keeps the list that existed at scheduling time, but readItem reads the adapter's current
     * list instead.
     */
    class AdRefreshTask implements Runnable {
        List<Object> items;
        private volatile boolean cancelled;
        public AdRefreshTask(List<Object> list) {
            this.items = list;
        }

        /**
         * Bounds-checks against the current list, because it may have shrunk or been cleared since
         * the task was posted.
         */
        private void readItem(int i) {
            List<Object> newItems = adapter.getItems();
            if (newItems == null || i >= newItems.size()) {
                return; // invalid state
            }
            Object item = newItems.get(i);

        }

        public synchronized void setCancelled(boolean value) {
            this.cancelled = value;
        }

        @Override
        public void run() {
            if (this.cancelled) {
                return;
            }
            readItem(1);
        }
    }

    private volatile boolean stopped = false;

    synchronized public boolean isStopped() {
        return stopped;
    }

    /**
     * Does nothing once stopped or when the application reports ready. Otherwise it rebuilds ads
     * and redraws the whole list. If that threw nothing, it posts a RefreshRunnable for 512 ms
     * later (1024 / 2).
     */
    private void postAdsUpdate() {
        if (isStopped()) {
            return;
        }
        if (!RadioApplication.isReady()) {

            float scale;
            try {
                // Density converts pixels to dp, so a 1080 px list at density 3.0 is 360 dp. If
                // the resources can't be read, the error is logged and the update is abandoned.
                scale = RadioApplication.getInstance().getResources().getDisplayMetrics().density;
            } catch (Exception err) {
                Logger.error(logTag, err.toString());
                return;
            }

            int dpWidth = (int) (recyclerView.getWidth() / scale);
            if (dpWidth > 1200) {
            }

            boolean hasErrors = false;
            try {
                addAds();
                adapter.notifyDataSetChanged();
            } catch (Exception err) {
                Logger.error(logTag, err.toString());
                hasErrors = true;
            }

            if (!hasErrors) {
                // schedule refresh
                recyclerView.postDelayed(new RefreshRunnable(StationListFragment.this), 1024 / 2);
            }
        }
    }

    /**
     * A ready application gets no ads, and otherwise the native express type is used.
     */
    private StationListFragment.AdViewType getAdViewType() {
        if (RadioApplication.isReady()) {
            return StationListFragment.AdViewType.NONE;
        }

        return StationListFragment.AdViewType.NATIVE_EXPRESS_AD_VIEW_TYPE;
    }

    enum AdProvider { ADMOB, NATIVE }

    enum AdViewType {
        NONE,
        NATIVE_EXPRESS_AD_VIEW_TYPE
    }

    public StationListFragment() {
    }

    /**
     * The literal "__ROOT__" id is not subscribed to, and the host gets showError(null) instead.
     * Any other id is subscribed with a new FragmentBrowseCallback.
     */
    private void subscribeToMedia() {
        if ("__ROOT__".equals(mediaId)) {
            callbacks.showError(null);
        } else {
            callbacks.getMediaBrowser().subscribe(mediaId, new FragmentBrowseCallback(this));
        }
    }

    /**
     * Kept final so that the same receiver instance registered in onStart is the one onStop
     * unregisters.
     */
    private final BroadcastReceiver connectivityReceiver = new NetworkStateReceiver(this);

    /**
     * One instance, so that onPause unsubscribes exactly what onResume subscribed.
     */
    private final RecordManager.Callback recordCallback = new RecordCallbackAdapter(this);

    // Receives callbacks from the MediaController.
    private final MediaControllerCompat.Callback controllerCallback = new StationListControllerCallback(this);

    /**
     * Ad mode is switched on before the checks, so it stays on even when no spacing can be
     * computed.
     */
    @Override
    public void onHeightMeasured(int height) {
        adapter.setAdMode(true);

        adCount = height;
        if (itemCount == 0 || adCount == 0) {
            return;
        }

        // Items per ad, rounded up
        int remaining = itemCount % adCount;
        int additionalItems = (remaining > 0) ? 1 : 0;
        itemsPerAd = (itemCount / adCount) + additionalItems;
        Log.d(logTag, "ITEMS_PER_AD: " + itemsPerAd);
        postAdsUpdate();
    }

    public void setGenre(Genre genre) {
        this.genre = genre;
    }

    /**
     * The id is stored in the arguments as well as the field, so getMediaId can still return it
     * after the fragment is recreated from its arguments.
     */
    public void setMediaId(String mediaId) {
        Bundle args = new Bundle(1);
        args.putString(STATION_MEDIA_ID_ARG, mediaId);
        setArguments(args);

        this.mediaId = mediaId;
    }

    /**
     * Allows one fill per cycle. onCreateView, onConnected, applyFilter and setFilled reset it.
     */
    private boolean filled = false;

    /**
     * Null children or an already-filled page leave the list untouched. Outstanding ad tasks are
     * cancelled because the data they would read is about to be replaced.
     */
    void fillBrowserAdapter(List<MediaBrowserCompat.MediaItem> children) {
        Logger.debug(logTag, "fragment fillBrowserAdapter, numerViewPage: " + pageNumber);

        if (children == null) {
            return;
        }

        if (filled) {
            return;
        }
        filled = true;

        cancelPendingTasks(pendingTasks);

        List<Object> data = new ArrayList<>(children.size());

        switch (pageNumber) {
            case 0: {
                for (MediaBrowserCompat.MediaItem item : children) {
                    data.add(item);
                }
                break;
            }
            case 1: {
                addFavoriteItems(data);
                break;
            }
            case 2:{
                addRecentItems(data);
                break;
            }
        }

        if (filter != null) {
            filterItems(data, filter);
        }

        // A ready application and a still-unsized itemsPerAd (-1) both set the items plainly.
        // Otherwise the items are handed over with false and postAdsUpdate follows, which calls
        // notifyDataSetChanged when it goes ahead.
        if (RadioApplication.isReady()) {
            adapter.setItems(data);
        } else if (StationListFragment.itemsPerAd == -1) {
            adapter.setItems(data);
        } else {
            adapter.setItemsAndNotify(data, false);
            postAdsUpdate();
        }
    }

    /**
     * Chooses one message by priority. Offline with a Remote source shows the no-connection
     * message. Failing that, a controller in STATE_ERROR with metadata and an error message shows
     * that message, and failing that, forceError shows the generic loading error. If none applies,
     * the view is hidden, so online with a playing controller and forceError false gives GONE.
     */
    void checkForUserVisibleErrors(boolean forceError) {
        boolean showError = false;
        // If offline, message is about the lack of connectivity:
        if (!NetworkUtils.isOnline(RadioApplication.getInstance().getBaseContext())
                && stationSource.getSourceType() == MusicProvider.SourceType.Remote) {
            errorMessageView.setText(R.string.error_no_connection);
            showError = true;
        } else {
            // otherwise, if state is ERROR, use playback state error message:
            MediaControllerCompat controller =
                    (getActivity() == null) ? null : MediaControllerCompat.getMediaController(getActivity());

            if (controller != null
                    && controller.getMetadata() != null
                    && controller.getPlaybackState() != null
                    && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR
                    && controller.getPlaybackState().getErrorMessage() != null) {
                showError = true;
                errorMessageView.setText(controller.getPlaybackState().getErrorMessage());
            } else if (forceError) {
                // Finally, if the caller requested to show error, show a generic message:
                showError = true;
                errorMessageView.setText(R.string.error_loading_media);
            }
        }
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
        Logger.debug(logTag, "checkForUserVisibleErrors. forceError=", forceError,
                " showError=", showError,
                " isOnline=", NetworkUtils.isOnline(RadioApplication.getInstance().getBaseContext()));
    }

    // An event from RecyclerView, indicating that an item's been clicked.
    void onItemClick(int index) {
        // The error banner is refreshed first. Only MediaItem entries start anything, and other
        // objects in the list are ignored.
        checkForUserVisibleErrors(false);
        Object obj = adapter.getItem(index);
        if (obj instanceof MediaBrowserCompat.MediaItem) {
            navigator.onAction();
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) obj;
            MusicProvider source = null;
            ListRadioActivity listActivity = null;
            Activity activity = getActivity();
            if (activity instanceof ListRadioActivity) {
                listActivity = (ListRadioActivity) activity;
                source = listActivity.musicProviderRef.get();
            }
            // If the station's __SOURCE__ doesn't start with "http" and the ListRadioActivity host
            // is not purchased, the billing dialog opens instead of playback. getTrackWithArt has
            // to return a non-null result carrying that string, or the next lines throw a
            // NullPointerException.
            if (source != null) {
                if (item.getDescription().getMediaId() != null) {
                    String stationSource = source.getTrackWithArt(
                            CategoryPath.getPayload(item.getDescription().getMediaId())).getString("__SOURCE__");
                    if (!stationSource.startsWith("http") &&
                            listActivity != null &&
                            !listActivity.isPurchased()) {
                        listActivity.showBillingDialog();
                        return;
                    }
                }
            }
            // The spinner stays visible until onResume sees STATE_PLAYING and hides it.
            progressBar.setVisibility(View.VISIBLE);
            callbacks.playItem(item);
        }
    }

    /**
     * Lowercasing here lets filterItems compare against lowercased titles. Clearing filled forces
     * fillBrowserAdapter to rebuild from the host's full list. A null filter throws at this line.
     */
    public void applyFilter(String filter) {
        this.filter = filter.toLowerCase();
        filled = false;
        ListRadioActivity activity = (ListRadioActivity) getActivity();
        fillBrowserAdapter(activity.getMediaItems());
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    /**
     * Reads from the arguments, not from the field, so the result can differ from the mediaId that
     * onConnected recomputed.
     */
    public String getMediaId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString(STATION_MEDIA_ID_ARG);
        }
        return null;
    }

    public void setPageNumber(int numberViewPage) {
        this.pageNumber = numberViewPage;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Skipped while detached. A genre page other than All subscribes to "__BY_GENRE__/" followed
     * by the genre's toString(), and any other page subscribes to the browser root. After the
     * controller callback is registered, the host is asked to populate this page if nothing has
     * filled it yet.
     */
    public void onConnected() {
        Logger.debug(logTag, "fragment.onConnected numberViewPage: " + pageNumber);
        if (isDetached()) {
            return;
        }
        filled = false;
        if (genre != null && !genre.equals(Genre.All)) {
            mediaId = "__BY_GENRE__/" + this.genre.toString();
        } else {
            mediaId = callbacks.getMediaBrowser().getRoot();
        }
        subscribeToMedia();

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(controllerCallback);
        }
        // paint fragment
        if (!filled && getActivity() instanceof ListRadioActivity) {
            ((ListRadioActivity) getActivity()).populateFragment(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance survives configuration changes, so fields such as pageNumber, genre
        // and filter are kept across them.
        setRetainInstance(true);
        Logger.debug(logTag, "fragment.onActivityCreated numberViewPage: " + pageNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (Host) activity;
        Logger.debug(logTag, "fragment.onAttach numberViewPage: " + pageNumber);
    }

    @Override
    public void onAttach(Context context) {
        // The Context overload assigns the host only when the context is an Activity.
        super.onAttach(context);
        if (context instanceof Activity) {
            callbacks = (Host) context;
        }
    }

    /**
     * Per-view state is reset because a retained instance gets a new view each time. Injection has
     * to run here, before onResume, onPause and taps use recordManager and navigator.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "fragment.onCreateView numberViewPage: " + pageNumber);
        filled = false;
        adIndex = 0;
        positionIndex = 0;
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        RadioApplication.getAppComponent().injectStationListFragment(this);
        adProvider = StationListFragment.AdProvider.NATIVE;
        prefs = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getInstance());
        // The theme preference stores a style resource id and defaults to Violet. Any unmatched id
        // falls back to the Violet ad unit.
        themeId = prefs.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        switch (themeId) {
            case R.style.AppThemeViolet: {
                adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_id_bradalio_serenity);
                break;
            }
            case R.style.AppThemeGreen: {
                adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_id_bradalio_grean);
                break;
            }
            case R.style.AppThemeBlue: {
                adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_id_bradalio_seabreeze);
                break;
            }
            case R.style.AppThemeBlack: {
                adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_id_bradalio_black);
                break;
            }
            default: {
                adUnitId = RadioApplication.getInstance().getString(R.string.native_ad_unit_id_bradalio_serenity);
                break;
            }
        }

        errorView = rootView.findViewById(R.id.playback_error);
        errorMessageView = (TextView) errorView.findViewById(R.id.error_message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarLoadStation);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        // Set up our adapter
        adapter = new RadioListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.setAdapter(adapter);
        adapter.setHeightCallback(this);

        if (itemsPerAd == -1) { // that still needs to be calculated after the first layout pass
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        } else {
            adapter.setAdMode(true);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        Logger.debug(logTag, "fragment.onDetach numberViewPage: " + pageNumber);
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "fragment.onPause numberViewPage: " + pageNumber);
        // Mirrors the subscribe call in onResume.
        recordManager.unsubsribe(recordCallback);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "fragment.onResume numberViewPage: " + pageNumber);
        super.onResume();
        // If playback started while the fragment was paused, this hides the spinner that
        // onItemClick showed. It requires a media controller with a non-null playback state while
        // the bar is visible.
        if (progressBar.getVisibility() == View.VISIBLE) {
            if (MediaControllerCompat.getMediaController(getActivity()).getPlaybackState().getState() == playingPlaybackState) {
                progressBar.setVisibility(View.GONE);
            }
        }

        recordManager.subscribe(recordCallback);
    }

    /**
     * If the browser is already connected, the subscription starts now. Otherwise this waits for a
     * later onConnected call.
     */
    @Override
    public void onStart() {
        super.onStart();
        MediaBrowserCompat mediaBrowser = callbacks.getMediaBrowser();
        Logger.debug(logTag, "fragment.onStart, mediaId=", mediaId,
                "  onConnected=" + mediaBrowser.isConnected() + ", numberViewPage: " + pageNumber
        );
        if (mediaBrowser.isConnected()) {
            onConnected();
        }
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Undoes onStart: it unsubscribes mediaId only while connected, then unregisters the
     * controller callback and the receiver. Finally it cancels ad tasks so that already-posted
     * ones do nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        MediaBrowserCompat mediaBrowser = callbacks.getMediaBrowser();
        if (mediaBrowser != null && mediaBrowser.isConnected() && mediaId != null) {
            mediaBrowser.unsubscribe(mediaId);
        }
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        getActivity().unregisterReceiver(connectivityReceiver);
        cancelPendingTasks(pendingTasks);
    }

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new FragmentBrowseCallback(this);

    private  static final String STATION_MEDIA_ID_ARG = "media_id";
}
