/*
 * Shows saved recordings in a tabbed pager, styled with the user's chosen theme. onCreate reads
 * the theme from default shared preferences and applies it before super.onCreate and
 * setContentView, so the inflated views use it. It then tints the status bar to match and attaches
 * RecordsPagerAdapter to a ViewPager and a TabLayout. The adapter creates one PlaceholderFragment
 * per tab and takes titles from a string array; the favorites tab shows an icon instead of text.
 * Each fragment binds its RecyclerView, loads records from RecordManager on an I/O thread, and
 * delivers them on the main thread to a RecordsLoadObserver built around the fragment.
 */
package com.bradalio.radio.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bradalio.radio.R;
import com.bradalio.radio.util.TimeUtils;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the user's records in tabs.
 */
public class RecordsActivity extends MediaBrowserActivity {
    /**
     * The {@link PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private RecordsPagerAdapter sectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private SharedPreferences preferences;

    /**
     * Style resource id read from preferences in onCreate; it also picks the status bar color in
     * applyStatusBarColor.
     */
    private int themeId;

    /**
     * Runs only on API 21 and later, where Window.setStatusBarColor exists. It picks the dark
     * primary color that matches the theme id. Any id not listed falls back to violet, the same as
     * the violet theme and the preference default.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            int color;
            switch (themeId) {
                case R.style.AppThemeViolet:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkViolet);
                    break;
                case R.style.AppThemeGreen:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkGreen);
                    break;
                case R.style.AppThemeBlue:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkBlue);
                    break;
                case R.style.AppThemeBlack:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkBlack);
                    break;
                default:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkViolet);
                    break;
            }
            Window window = getWindow();
            // The system-bar-background flag must be set and translucent status cleared, or the
            // color passed to setStatusBarColor is not drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Set to true here and never reassigned in this class, so the pager has three tabs with
     * favorites at index 1. The two-tab branches in the adapter apply only when this is false.
     */
    private boolean favoritesTabEnabled = true;

    public boolean hasFavoritesTab() {
        return favoritesTabEnabled;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Same preference key as SelectBitrateActivity; if nothing is saved, the violet style is
        // used.
        themeId = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyStatusBarColor();
        initializeViews();

        // Loaded before the adapter is attached, because getPageTitle indexes into this array.
        tabNames = getResources().getStringArray(R.array.name_tabs);

        sectionsPagerAdapter = new RecordsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and labels it from getPageTitle.
        // That is why the favorites icon can only be set on tab 1 after this call.
        tabLayout.setupWithViewPager(viewPager);
        if (hasFavoritesTab()) {
            tabLayout.getTabAt(1).setIcon(R.drawable.like);
        }
        // onResume runs after onCreate and replaces this title with the records title.
        setTitle(getString(R.string.str_select_bitrate));
    }

    /**
     * Tab titles indexed by mapPosition; filled in onCreate.
     */
    private String[] tabNames;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings click so the superclass does not handle it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.str_select_myrecords));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class RecordsPagerAdapter extends FragmentPagerAdapter {

        public RecordsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Turns a pager position into an index into tabNames. With the favorites tab, positions
         * map one to one. Without it, position 0 stays 0 and position 1 jumps to index 2, skipping
         * the favorites slot; any other position falls back to 0. Example in two-tab mode:
         * position 1 gives tabNames[2].
         */
        private int mapPosition(int position) {
            if (hasFavoritesTab()) {
                return position;
            } else {
                if (position == 0) {
                    return 0;
                } else if (position == 1) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Reads the field directly, so it agrees with hasFavoritesTab only while that method just
         * returns the field.
         */
        private boolean isFavoritesPage(int position) {
            return (favoritesTabEnabled && position == 1);
        }

        @Override
        public int getCount() {
            // Three pages with favorites, two without; must match the cases handled by
            // mapPosition.
            return hasFavoritesTab() ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isFavoritesPage(position)) {
                // An empty title leaves the favorites tab showing only the icon set in onCreate.
                return new SpannableStringBuilder("");
            }
            return tabNames[mapPosition(position)];
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }
    }

    /**
     * A fragment showing the list of records.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Read from the fragment arguments in onCreateView.
         */
        private int sectionNumber;

        /**
         * Filled by the generated view binding and cleared on unbind; package-private so the
         * binding class can assign it.
         */
        RecyclerView mRecyclerView;

        /**
         * Set in onViewCreated and used in onDestroyView to release the bound view.
         */
        private Unbinder unbinder;

        RecordsAdapter adapter;

        /**
         * The framework needs an empty public constructor to re-create the fragment; state travels
         * in the arguments set by newInstance.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_records, container, false);
            // Arguments are present when the fragment comes from newInstance, which is how the
            // pager adapter creates it.
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the RecyclerView reference after the view is torn down. A repeated unbind
            // would throw.
            unbinder.unbind();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Must run before mRecyclerView is used below, because the binding is what assigns it.
            unbinder = ButterKnife.bind(this, view);

            mRecyclerView.setVisibility(View.VISIBLE);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Starts with an empty mutable list. updateItems later clears and refills this same
            // list, so it must support clear and addAll.
            adapter = new RecordsAdapter(new ArrayList<RecordRadiostationItem>(), R.layout.media_list_recorditem);
            mRecyclerView.setAdapter(adapter);

            // Records are fetched on the I/O scheduler and observed on the main thread, where the
            // observer may touch views.
            RecordManager.getInstance(getActivity().getApplication().getApplicationContext())
                    .getRecords()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new RecordsLoadObserver(PlaceholderFragment.this)
                    );

        }

        static class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.RecordViewHolder> {


            private List<RecordRadiostationItem> items;
            private int layoutId;

            public RecordsAdapter(List<RecordRadiostationItem> items, int layoutId) {
                this.items = items;
                this.layoutId = layoutId;
            }

            /**
             * Replaces the contents in place instead of swapping the list reference, then redraws
             * every row.
             */
            public void updateItems(List<RecordRadiostationItem> recordRadiostationItems) {
                items.clear();
                items.addAll(recordRadiostationItems);
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero rows.
                return items == null ? 0 : items.size();
            }


            @Override
            public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);
                return new RecordViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecordViewHolder holder, int position) {
                RecordRadiostationItem record = items.get(position);
                holder.titleView.setText(record.getItem().getName());
                String pattern = "yyyy-MM-dd HH:mm";
                // A new formatter is built on each bind. It shows the record start in the device
                // locale as year-month-day hours:minutes.
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(pattern, Locale.getDefault());
                String date = simpleDateFormat.format(record.getStartRecord());
                holder.dateView.setText(date);

                // Splits the duration into hours, minutes and seconds. For 3725 seconds: 3725/3600
                // = 1, (3725/60)%60 = 62%60 = 2, 3725%60 = 5, giving 01:02:05. Hours do not wrap,
                // so 100 hours prints as 100.
                long totalSeconds = TimeUtils
                        .getTimeDifference(record.getStartRecord(), record.getEndRecord(), TimeUnit.SECONDS);
                String strTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
                holder.timeView.setText(strTime);
            }

            public static class RecordViewHolder extends RecyclerView.ViewHolder {
                public TextView titleView;
                public TextView dateView;
                public TextView timeView;
                public ImageView playIcon;
                ImageView favoriteIcon;

                public RecordViewHolder(View v) {
                    super(v);
                    // Each new row view gets the media row background color once, when the holder
                    // is created.
                    v.setBackgroundColor(ContextCompat
                            .getColor(v.getContext(), R.color.background_row_media_item));
                    titleView = (TextView) v.findViewById(R.id.title);
                    dateView = (TextView) v.findViewById(R.id.description);
                    timeView = (TextView) v.findViewById(R.id.time_record);
                    playIcon = (ImageView) v.findViewById(R.id.play_eq);
                    favoriteIcon = (ImageView) v.findViewById(R.id.imageViewFavorite);
                }
            }
        }
    }
}
