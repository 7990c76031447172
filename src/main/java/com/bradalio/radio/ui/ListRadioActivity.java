/*
 * Main list screen. Once the media controller connects, it subscribes to the browser root and
 * keeps the children in mediaItems plus a map keyed by each media id's payload. That shared list
 * goes to the three StationListFragment pages, which the pager adapter registers in pages. The
 * pages call back through StationListFragment.Host and package methods to play, filter, refresh or
 * remove stations. While the screen is started, EventBus favourite and last-played events and
 * RecordManager changes refill or reload the list. Billing state decides whether ads show and
 * whether records may be played.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.billing.BillingListener;
import com.bradalio.radio.billing.BillingStatus;
import com.bradalio.radio.billing.PurchaseHelper;
import com.bradalio.radio.billing.dialog.PurchaseDialog;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.PlayerEvent;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;

import com.android.billingclient.api.Purchase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the station list in three pages (all stations, favourites, last played), the
 * search in the toolbar, the mini player and the menu that opens every other screen.
 */
public class ListRadioActivity extends MediaBrowserActivity implements StationListFragment.Host, BillingListener {

    static final String TAG = Logger.makeLogTag(ListRadioActivity.class);

    /**
     * When the launching intent has this extra set to true, the full-screen player is opened over
     * the list.
     */
    static final String EXTRA_START_FULLSCREEN = "com.bradalio.radio.EXTRA_START_FULLSCREEN";
    static final String EXTRA_CURRENT_MEDIA_DESCRIPTION = "com.bradalio.radio.CURRENT_MEDIA_DESCRIPTION";
    /**
     * Sizes the pages array, the adapter's count and the pager's offscreen limit.
     */
    static final int PAGE_COUNT = 3;

    /**
     * Weak reference to the injected musicProvider, taken right after injection in onCreate.
     */
    WeakReference<MusicProvider> musicProviderRef;

    private final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    /**
     * Keyed by CategoryPath.getPayload of each media id, not the full id, so removeStation must be
     * given the payload.
     */
    private final Map<String, MediaBrowserCompat.MediaItem> mediaItemsById = new HashMap<>();
    /**
     * Slots stay null until PagesAdapter.instantiateItem fills them, so every loop over pages
     * checks for null.
     */
    private final StationListFragment[] pages = new StationListFragment[PAGE_COUNT];
    private final ListRadioBrowseCallback browseCallback = new ListRadioBrowseCallback(this);
    private final ListRadioRecordCallback recordCallback = new ListRadioRecordCallback(this);

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private int themeId;
    private String rootId;

    private BillingStatus billingStatus;
    private PurchaseHelper purchaseHelper;
    private PurchaseDialog purchaseDialog;
    private boolean purchaseActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before super.onCreate so it takes effect for every
        // inflated view; themeId is kept for the comparison in onNewIntent.
        themeId = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because BaseActivity.onCreate performs the injection that
        // sets musicProvider; earlier it would still be null.
        musicProviderRef = new WeakReference<>(musicProvider);

        setContentView(R.layout.activity_list_radio);
        initializeToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBarList);
        viewPager = (ViewPager) findViewById(R.id.container);
        // A limit of PAGE_COUNT - 1 (2) keeps all three pages alive, so their pages entries keep
        // their views and adapters.
        viewPager.setOffscreenPageLimit(PAGE_COUNT - 1);
        viewPager.setAdapter(new PagesAdapter());
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        String[] names = getResources().getStringArray(R.array.name_tabs);
        // Tab 1 gets the like icon instead of text; other tabs take their names from name_tabs,
        // and tabs beyond that array keep the adapter's titles.
        for (int i = 0; i < PAGE_COUNT && i < tabs.getTabCount(); i++) {
            if (i == 1) {
                tabs.getTabAt(i).setText(null).setIcon(R.drawable.like);
            } else if (i < names.length) {
                tabs.getTabAt(i).setText(names[i]);
            }
        }

        billingStatus = new BillingStatus(this);
        // After re-creation the fragment manager restores the dialog under this tag, and the
        // restored dialog gets this activity as its listener again.
        purchaseDialog = (PurchaseDialog) getSupportFragmentManager().findFragmentByTag("dialog_billing");
        if (purchaseDialog != null) {
            purchaseDialog.setListener(this);
        }
        // Purchase results go to BillingStatus's listener, which keeps the status that the
        // is*Owned queries read.
        purchaseHelper = new PurchaseHelper(this, billingStatus.getListener());

        // Only on a fresh creation; a re-created activity with saved state does not open the
        // full-screen player again.
        if (savedInstanceState == null) {
            startFullScreenActivityIfNeeded(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Back from the theme screens: the new theme needs a new activity.
        int storedTheme = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        if (storedTheme != themeId) {
            recreate();
            return;
        }
        startFullScreenActivityIfNeeded(intent);
    }

    private void startFullScreenActivityIfNeeded(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_START_FULLSCREEN, false)) {
            // CLEAR_TOP with SINGLE_TOP brings an existing player in the task to the front,
            // removing screens above it, instead of creating another one.
            Intent fullScreenIntent = new Intent(this, FullScreenPlayerActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION,
                            (MediaDescriptionCompat) intent.getParcelableExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION));
            startActivity(fullScreenIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events and record changes arrive
        // only while the screen is started.
        EventBus.getDefault().register(this);
        recordManager.subscribe(recordCallback);
        RatingDialog.checkRatingPrompt(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        recordManager.unsubsribe(recordCallback);
        // rootId is null until the controller has connected, and unsubscribing is attempted only
        // on a connected browser.
        if (rootId != null && mediaBrowser.isConnected()) {
            mediaBrowser.unsubscribe(rootId);
        }
        super.onStop();
    }

    /**
     * The pages follow favourites and last played as they change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        if (event.getType() == PlayerEvent.EventType.FAVORITE_ADDED
                || event.getType() == PlayerEvent.EventType.FAVORITE_REMOVED
                || event.getType() == PlayerEvent.EventType.LAST_PLAYED_CHANGED) {
            // A copy is passed because fillBrowserAdapter clears mediaItems before looping over
            // its argument; passing mediaItems itself would loop over an empty list.
            fillBrowserAdapter(new ArrayList<>(mediaItems));
        }
    }

    @Override
    protected void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        // The progress bar stays visible until checkForUserVisibleErrors hides it.
        showProgress(true);
        rootId = mediaBrowser.getRoot();
        // Unsubscribing first avoids a second subscription to the root when the controller
        // connects again.
        mediaBrowser.unsubscribe(rootId);
        mediaBrowser.subscribe(rootId, browseCallback);
        // Pages that were added before the connection are told about it; later pages are filled
        // through populateFragment.
        for (StationListFragment page : pages) {
            if (page != null && page.isAdded()) {
                page.onConnected();
            }
        }
    }

    /** Root children: kept for the pages, then every page is filled again. */
    void fillBrowserAdapter(List<MediaBrowserCompat.MediaItem> children) {
        mediaItems.clear();
        mediaItemsById.clear();
        for (MediaBrowserCompat.MediaItem item : children) {
            mediaItems.add(item);
            // Two items with the same payload both stay in the list, but the map keeps only the
            // last one.
            mediaItemsById.put(CategoryPath.getPayload(item.getMediaId()), item);
        }
        for (StationListFragment page : pages) {
            if (page != null && page.adapter != null) {
                // Each page is marked unfilled and then given the shared list itself, not a copy.
                page.setFilled(false);
                page.fillBrowserAdapter(mediaItems);
            }
        }
    }

    void populateFragment(StationListFragment fragment) {
        // A page created before any children arrived gets nothing here; fillBrowserAdapter reaches
        // it later.
        if (fragment.adapter != null && !mediaItems.isEmpty()) {
            fragment.fillBrowserAdapter(mediaItems);
        }
    }

    /**
     * Returns the live list, so a caller that changes it changes what every page works from.
     */
    List<MediaBrowserCompat.MediaItem> getMediaItems() {
        return mediaItems;
    }

    Map<String, MediaBrowserCompat.MediaItem> getMediaItemsById() {
        return mediaItemsById;
    }

    void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Redraws one page, or every page for -1. */
    void refreshView(boolean all, int page) {
        // Example: refreshView(false, 2) redraws only pages[2]; refreshView(true, x) or page -1
        // redraws every page that has an adapter.
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (pages[i] != null && pages[i].adapter != null && (all || page == -1 || page == i)) {
                pages[i].notifyAdapterChanged();
            }
        }
    }

    void checkForUserVisibleErrors(boolean forceError) {
        // Loading has ended either way, so the progress bar is hidden before the pages decide on
        // their error views.
        showProgress(false);
        for (StationListFragment page : pages) {
            if (page != null && page.errorView != null) {
                page.checkForUserVisibleErrors(forceError);
            }
        }
    }

    void searchStations(String query) {
        for (StationListFragment page : pages) {
            if (page != null && page.adapter != null) {
                // The same query goes to every page, so switching tabs keeps the filter.
                page.applyFilter(query);
            }
        }
    }

    /** Records changed: the records list (source LocalRecords) is loaded again. */
    void onRecordsChanged() {
        // With any other source type, record changes do not touch the list.
        if (musicProvider.getSourceType() == MusicProvider.SourceType.LocalRecords) {
            refreshList();
        }
    }

    void refreshList() {
        // Does nothing while disconnected; onMediaControllerConnected subscribes to the root
        // anyway once the connection is made.
        if (mediaBrowser.isConnected()) {
            rootId = mediaBrowser.getRoot();
            mediaBrowser.unsubscribe(rootId);
            mediaBrowser.subscribe(rootId, browseCallback);
        }
    }

    void removeStation(String mediaId) {
        // An unknown payload removes nothing and leaves the pages as they are.
        MediaBrowserCompat.MediaItem item = mediaItemsById.remove(mediaId);
        if (item != null) {
            mediaItems.remove(item);
            // A copy again, for the same reason as in onPlayerEvent.
            fillBrowserAdapter(new ArrayList<>(mediaItems));
        }
    }

    void saveRecord(RecordRadiostationItem item) {
        recordManager.updateRecordRadiostationItem(item);
    }

    /** Playing a record needs a full purchase (subscription, premium, donation or coffee). */
    boolean isPurchased() {
        return purchaseActive;
    }

    void showBillingDialog() {
        // Created once and reused; a dialog restored in onCreate is reused as well.
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseDialog();
            purchaseDialog.setListener(this);
        }
        if (!purchaseDialog.isVisible()) {
            purchaseDialog.show(getSupportFragmentManager(), "dialog_billing");
            // The dialog is filled from billing data only when the helper's response code is above
            // -1.
            if (purchaseHelper.getResponseCode() > -1) {
                purchaseDialog.update(this);
            }
        }
    }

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

    @Override
    public void dismissPurchaseDialog() {
        if (purchaseDialog != null) {
            purchaseDialog.reset();
            purchaseDialog.close();
        }
    }

    @Override
    public void refreshPurchaseDialog() {
        if (purchaseDialog != null) {
            purchaseDialog.update(this);
        }
    }

    @Override
    public void onPurchaseChecked(List<String> ownedSubs, String type) {
        // For the "inapp" type, SKU_ADS_DISABLE is removed from the caller's list in place; other
        // types leave the list unchanged.
        if (type.equals("inapp")) {
            ownedSubs.remove(BillingStatus.SKU_ADS_DISABLE);
        }
    }

    @Override
    public PurchaseHelper getPurchaseHelper() {
        return purchaseHelper;
    }

    /** As on the full-screen player: any purchase disables the ads, the full ones unlock records. */
    @Override
    public void onBillingUpdated(BillingStatus status, List<Purchase> purchases) {
        // Example: owning only the coffee item disables ads and sets purchaseActive, while
        // isFeatureAvailable alone disables ads but leaves purchaseActive false.
        boolean adsDisabled = status.isFeatureAvailable() || status.isSubscriptionActive()
                || status.isCoffeeOwned() || status.isDonationOwned() || status.isPremiumOwned();
        // RadioApplication is written only when the value actually changes.
        if (RadioApplication.isAdsDisabled() != adsDisabled) {
            RadioApplication.setAdsDisabled(adsDisabled);
        }
        purchaseActive = status.isSubscriptionActive() || status.isPremiumOwned()
                || status.isDonationOwned() || status.isCoffeeOwned();
        // Menu updates go through runOnUiThread, which runs them at once when already on the UI
        // thread and posts them otherwise.
        runOnUiThread(this::updateOptionsMenu);
    }

    @Override
    public void playItem(MediaBrowserCompat.MediaItem item) {
        Logger.debug(TAG, "Play item: " + item.getMediaId());
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        // Before a controller is connected the tap is ignored.
        if (controller != null) {
            controller.getTransportControls().playFromMediaId(item.getMediaId(), null);
        }
    }

    @Override
    public void showError(CharSequence message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search view's query and close listeners drive searchStations, so the filter follows
        // the text.
        searchView.setOnQueryTextListener(new ListRadioQueryListener(this));
        searchView.setOnCloseListener(new ListRadioCloseListener(this));
        updateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not matched here fall through to BaseActivity, which turns Up into back.
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.action_select_genres: screen = SelectGenresActivity.class; break;
            case R.id.action_select_languages: screen = SelectLanguagesActivity.class; break;
            case R.id.action_select_bitrate: screen = SelectBitrateActivity.class; break;
            case R.id.action_select_radio_theme: screen = SelectRadioThemeActivity.class; break;
            case R.id.action_select_theme: screen = SelectThemeActivity.class; break;
            case R.id.action_my_records: screen = RecordsActivity.class; break;
            case R.id.action_sign_in: screen = SignInActivity.class; break;
            case R.id.action_settings: screen = SettingsActivity.class; break;
            case R.id.action_about: screen = AboutActivity.class; break;
            case R.id.action_now_playing: screen = PlaceholderActivity.class; break;
            // The purchase item opens the billing dialog instead of starting a screen.
            case R.id.action_purchase_ads_disable: showBillingDialog(); return true;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The three pages: all stations, favourites (genre page Favorites), last played. */
    private class PagesAdapter extends FragmentPagerAdapter {
        PagesAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Only builds a bare fragment; the page number and genre are set in instantiateItem,
            // so restored fragments get them too.
            return new StationListFragment();
        }

        /** Also for pages the fragment manager brings back after the activity was re-created. */
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            StationListFragment fragment = (StationListFragment) super.instantiateItem(container, position);
            // Page 1 is the favourites page; pages 0 and 2 keep the fragment's default genre.
            fragment.setPageNumber(position);
            if (position == 1) {
                fragment.setGenre(Genre.Favorites);
            }
            // Registering the fragment here is what lets the loops over pages reach it.
            pages[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
