/*
 * Lets the user pick a global theme from four tabbed groups: ANIMALS, CHRISTMAS, FUNNYMONSTER and
 * SUPERHERO. onCreate applies the stored style, creates the shared ThemeCatalog, and wires a
 * ViewPager with SectionsPagerAdapter to a TabLayout. Each ThemeFragment reads its section number
 * from its arguments, fetches that group's themes through the host's getThemeRepository, and marks
 * the one matching the host's themeIndex, so fragments must be attached to this activity. Tapping
 * an unselected row stores the style and its primary colour, posts CHANGE_TEME, returns to
 * ListRadioActivity and releases the injected Navigator. Unlike the radio screen, the selected row
 * is shown only by its check button.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.MusicService;
import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.ThemeCatalog;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Выбор темы. Осуществляется переключение между глобальными темами.
 */
public class SelectThemeActivity extends AppCompatActivity {

    /**
     * Shared by every tab through getThemeRepository; it is created in onCreate before the pager
     * is wired, so fragment views find it already set.
     */
    ThemeCatalog themeRepository;

    @Inject
    Navigator helper;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private SectionsPagerAdapter pagerAdapter;
    private SharedPreferences preferences;

    /**
     * A style resource id; fragments read it directly to decide which row is selected.
     */
    private int themeIndex;

    /**
     * Returns to the existing ListRadioActivity with a fade, then releases the Navigator before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ListRadioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        releaseHelper();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate so the inflated views use the stored style,
        // AppThemeViolet if none.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeIndex = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeIndex);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);

        // Injection happens before any exit path can call releaseHelper.
        RadioApplication.getAppComponent().injectSelectTheme(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.select_theme));

        themeRepository = new ThemeCatalog();

        // Создаем адаптер вкладок.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Настроим ViewPager и установим адаптер.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from getPageTitle, and selecting a tab moves the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Меню Toolbar.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Количество вкладок.
        @Override
        public int getCount() {
            // Must match the cases in getPageTitle and in ThemeFragment.onCreateView; a higher
            // count would give tabs with no title and an empty list.
            return 4;
        }

        // Заголовки вкладок.
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.section_theme01);
                case 1:
                    return getString(R.string.section_theme02);
                case 2:
                    return getString(R.string.section_theme03);
                case 3:
                    return getString(R.string.section_theme04);
            }
            // Not reached while getCount returns 4.
            return null;
        }

        // Фрагменты вкладок.
        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when it has no fragment for the position yet, so all
            // per-tab content must come from the arguments set in newInstance.
            return ThemeFragment.newInstance(position);
        }
    }

    // Фрагмент вкладки.
    public static class ThemeFragment extends Fragment {

        /**
         * The framework recreates fragments through this empty constructor and restores the
         * arguments bundle, which is why the section lives there.
         */
        public ThemeFragment() {
        }

        /**
         * Same wrapping as the radio screen: catalog order is kept and the current theme is
         * flagged before the adapter sees the list.
         */
        private List<ThemeItem> wrapThemes(
                ThemeCatalog.ThemeGroup themeGroup,
                List<ThemeCatalog.Theme> themes) {

            List<ThemeItem> themeItems = new ArrayList<>(themes.size());

            for(ThemeCatalog.Theme theme:themes) {
                ThemeItem item = new ThemeItem(theme);
                themeItems.add(item);
            }

            markSelected(themeItems);

            return themeItems;
        }

        private void markSelected(List<ThemeItem> themes){
            // Casts the host, so a ThemeFragment attached to any other activity fails here. The
            // nested class can read the private field directly.
            int currentStyleIndex = ((SelectThemeActivity)getActivity()).themeIndex;

            // Stops at the first match; a group with no theme using the stored style shows no
            // check mark.
            for(ThemeItem item:themes){
                if(item.theme.getStyleRes() == currentStyleIndex){
                    item.selected = true;
                    break;
                }
            }
        }

        /**
         * For example, newInstance(2) stores section_number 2, and onCreateView later loads the
         * FUNNYMONSTER group.
         */
        public static ThemeFragment newInstance(int sectionNumber) {
            ThemeFragment fragment = new ThemeFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_select_theme, container, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list_theme);

            List<ThemeItem> themeItems = null;
            // Read at view creation, so the host's onCreate must already have built the catalog.
            ThemeCatalog themeRepository = ((SelectThemeActivity)getActivity()).getThemeRepository();

            // An argument outside 0 to 3 leaves themeItems null, so the adapter is never set and
            // the tab stays empty.
            switch (getArguments().getInt("section_number")) {
                case 0: {
                    List<ThemeCatalog.Theme> themes = themeRepository
                            .getThemes(ThemeCatalog.ThemeGroup.ANIMALS);
                    themeItems = wrapThemes(ThemeCatalog.ThemeGroup.ANIMALS, themes);
                    break;
                }

                case 1: {
                    List<ThemeCatalog.Theme> themes = themeRepository
                            .getThemes(ThemeCatalog.ThemeGroup.CHRISTMAS);
                    themeItems = wrapThemes(ThemeCatalog.ThemeGroup.CHRISTMAS, themes);
                    break;
                }
                case 2: {
                    List<ThemeCatalog.Theme> themes = themeRepository
                            .getThemes(ThemeCatalog.ThemeGroup.FUNNYMONSTER);
                    themeItems = wrapThemes(ThemeCatalog.ThemeGroup.FUNNYMONSTER, themes);
                    break;
                }
                case 3: {
                    List<ThemeCatalog.Theme> themes = themeRepository
                            .getThemes(ThemeCatalog.ThemeGroup.SUPERHERO);
                    themeItems = wrapThemes(ThemeCatalog.ThemeGroup.SUPERHERO, themes);
                    break;
                }
            }

            if (themeItems != null) {
                // The adapter gets the host activity so a tap can save the style and leave the
                // screen.
                ThemeAdapter adapter = new ThemeAdapter((SelectThemeActivity)getActivity(), themeItems);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);

                DefaultItemAnimator animator = new DefaultItemAnimator();

                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(llm);
                recyclerView.setItemAnimator(animator);
            }

            return rootView;
        }
    }

    /**
     * Pairs a theme with the selected flag set by markSelected.
     */
    static class ThemeItem{
        private boolean selected;
        private ThemeCatalog.Theme theme;

        public ThemeItem(ThemeCatalog.Theme theme) {
            this.theme = theme;
            this.selected = false;
        }
    }

    static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
        List<ThemeItem> items;
        SelectThemeActivity activity;

        public ThemeAdapter(SelectThemeActivity activity, List<ThemeItem> items) {
            this.items = items;
            this.activity = activity;
        }

        /**
         * RecyclerView binds through the payloads overload below, so this one does no work.
         */
        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position, List<Object> payloads) {
            ThemeItem item = items.get(position);
            holder.themeIcon.setImageResource(item.theme.getIconRes());
            holder.themeName.setText(item.theme.getName());

            // Both branches set visibility because holders are recycled; otherwise a reused row
            // could show a stale check mark.
            if(item.selected){
                holder.checkButton.setVisibility(View.VISIBLE);
            } else {
                holder.checkButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Same row layout as the radio screen, but only the icon, name and check button are
            // used here.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selecttheme, parent, false);
            return new ThemeViewHolder(v);
        }

        /**
         * Non-static so the click handler can reach the adapter's items and activity.
         */
        public class ThemeViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            ImageView themeIcon;
            TextView themeName;
            ImageButton checkButton;

            public ThemeViewHolder(View itemView) {
                super(itemView);

                themeIcon = (ImageView) itemView.findViewById(R.id.imageViewTheme);
                themeName = (TextView) itemView.findViewById(R.id.textViewTheme);
                checkButton = (ImageButton) itemView.findViewById(R.id.imageButtonSelectTheme);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // При нажатии на строку.
                int position = getAdapterPosition();
                ThemeItem item = items.get(position);

                // Taps on the current theme are ignored.
                if(!item.selected){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();

                    // Stored under the key every activity reads in onCreate before calling
                    // setTheme.
                    editor.putInt("key_preference_idx_theme",item.theme.getStyleRes());
                    // The picked theme's primary colour, read by MediaBrowserActivity, ThemeColors and
                    // MediaNotificationManager.
                    ThemeColors.putPrimaryColor(activity, editor, item.theme.getStyleRes());
                    // apply makes the values visible in memory at once, before the event is posted
                    // and the next screen starts.
                    editor.apply();

                    // Переход на главный экран.
                    Intent i = new Intent(activity, ListRadioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    EventBus.getDefault().post(MusicService.MusicEvent.CHANGE_TEME);

                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Finishing this activity also drops its tab fragments.
                    activity.finish();
                    activity.releaseHelper();
                }
            }
        }
    }

    private void releaseHelper(){
        helper.release();
    }

    /**
     * Lets the fragments share one catalog instead of each creating its own.
     */
    public ThemeCatalog getThemeRepository() {
        return themeRepository;
    }
}
