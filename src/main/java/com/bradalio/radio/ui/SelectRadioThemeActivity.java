/*
 * Lets the user pick one theme from the RADIO group of ThemeCatalog and apply it across the app.
 * onCreate applies the style stored in default SharedPreferences under "key_preference_idx_theme"
 * (AppThemeViolet if none), then wraps each catalog theme in a RadioThemeItem, flags the one whose
 * style matches, and gives the list to RadioThemeAdapter. Tapping an unselected row stores the new
 * style and its primary colour, posts CHANGE_TEME on the default EventBus, returns to
 * ListRadioActivity and finishes. Back and Up also return to ListRadioActivity, and every exit
 * path calls release on the injected Navigator.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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
public class SelectRadioThemeActivity extends AppCompatActivity {

    /**
     * Marked for field injection; onCreate asks the app component to inject this activity, and
     * releaseHelper uses the field on every exit.
     */
    @Inject
    Navigator helper;

    /**
     * Created fresh in each onCreate and read only there.
     */
    ThemeCatalog themeRepository;

    private SharedPreferences preferences;
    /**
     * Holds a style resource id, not a list position; markSelected compares it with each theme's
     * getStyleRes.
     */
    private int themeIndex;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ListRadioActivity forward and clears what is
     * above it instead of stacking a new copy. The fade transition is set right after
     * startActivity so it applies to this switch.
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

        // The theme must be read and set before super.onCreate and setContentView, otherwise the
        // views would inflate with the manifest theme.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeIndex = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeIndex);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_radio_theme);

        // Runs before any path that can reach releaseHelper, so helper is set by the time it is
        // used.
        RadioApplication.getAppComponent().injectSelectRadioTheme(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar exists here because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.select_theme));

        themeRepository = new ThemeCatalog();

        // Установка классического макета.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_theme);
        List<ThemeCatalog.Theme> themes = themeRepository.getThemes(ThemeCatalog.ThemeGroup.RADIO);
        // Wrapping also marks the current theme, so the adapter receives the selection state ready
        // to draw.
        List<RadioThemeItem> radioThemes = wrapThemes(ThemeCatalog.ThemeGroup.RADIO, themes);

        // wrapThemes returns a new list, possibly empty; an empty list leaves the RecyclerView
        // with no rows.
        if (radioThemes != null) {
            RadioThemeAdapter adapter = new RadioThemeAdapter(this, radioThemes);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            DefaultItemAnimator animator = new DefaultItemAnimator();

            // Добавим разделители между записями.
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(recyclerView.getContext(),
                            llm.getOrientation()));

            recyclerView.setAdapter(adapter);
            // The item list never changes after this point, so the view's size does not depend on
            // its contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(animator);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Меню Toolbar.
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        // Up goes through onBackPressed so both exits share the same navigation and Navigator
        // release.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps catalog order and presizes the list to the theme count; an empty catalog list gives an
     * empty result.
     */
    private List<RadioThemeItem> wrapThemes(
            ThemeCatalog.ThemeGroup themeGroup,
            List<ThemeCatalog.Theme> themes) {

        List<RadioThemeItem> radioThemeItems = new ArrayList<>(themes.size());

        for(ThemeCatalog.Theme theme:themes) {
            RadioThemeItem item = new RadioThemeItem(theme);
            radioThemeItems.add(item);
        }

        markSelected(radioThemeItems);

        return radioThemeItems;
    }

    /**
     * Only the first theme with a matching style is flagged, because of the break. If the stored
     * style belongs to no RADIO theme, no row is flagged and every row reacts to taps.
     */
    private void markSelected(List<RadioThemeItem> radioThemes){
        int currentStyleIndex = this.themeIndex;

        for(RadioThemeItem item:radioThemes){
            if(item.theme.getStyleRes() == currentStyleIndex){
                item.selected = true;
                break;
            }
        }
    }

    /**
     * Pairs a catalog theme with a flag that markSelected sets; onBindViewHolder and onClick both
     * read that flag.
     */
    static class RadioThemeItem {
        private boolean selected;
        private ThemeCatalog.Theme theme;

        public RadioThemeItem(ThemeCatalog.Theme theme) {
            this.theme = theme;
            this.selected = false;
        }
    }

    /**
     * Keeps the activity so a tap can write preferences, navigate and release the Navigator.
     */
    static class RadioThemeAdapter extends RecyclerView.Adapter<RadioThemeAdapter.RadioThemeViewHolder> {
        List<RadioThemeItem> items;
        SelectRadioThemeActivity activity;

        public RadioThemeAdapter(SelectRadioThemeActivity activity,
                                 List<RadioThemeItem> items) {
            this.items = items;
            this.activity = activity;
        }

        /**
         * RecyclerView binds through the payloads overload below, so this overload only satisfies
         * the abstract method.
         */
        @Override
        public void onBindViewHolder(RadioThemeViewHolder holder, int position) {
        }

        @Override
        public void onBindViewHolder(RadioThemeViewHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored; each bind redraws the whole row from the item.
            RadioThemeItem item = items.get(position);
            holder.themeIcon.setImageResource(item.theme.getIconRes());
            holder.themeName.setText(item.theme.getName());

            // Both branches set background and button because holders are recycled; without the
            // else branch a reused row would keep the highlight of the selected one. INVISIBLE
            // keeps the button's space so rows line up.
            if(item.selected){
                // Установим фон строки и кнопку.
                holder.rowView.setBackgroundColor(
                        ContextCompat.getColor(holder.rowView.getContext(), R.color.colorSelectRowGenre));
                holder.checkButton.setVisibility(View.VISIBLE);
            } else {
                holder.rowView.setBackgroundColor(
                        ContextCompat.getColor(holder.rowView.getContext(), R.color.white));
                holder.checkButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RadioThemeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selecttheme, parent, false);
            return new RadioThemeViewHolder(v);
        }

        /**
         * Non-static so it can read the adapter's items and activity.
         */
        class RadioThemeViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            View rowView;
            ImageView themeIcon;
            TextView themeName;
            ImageButton checkButton;

            public RadioThemeViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;

                themeIcon = (ImageView) itemView.findViewById(R.id.imageViewTheme);
                themeName = (TextView) itemView.findViewById(R.id.textViewTheme);
                checkButton = (ImageButton) itemView.findViewById(R.id.imageButtonSelectTheme);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // При нажатии на строку.
                int position = getAdapterPosition();
                RadioThemeItem item = items.get(position);

                // Tapping the row that is already selected does nothing.
                if(!item.selected){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();

                    // Same key onCreate reads, so the next screen created picks up this style.
                    editor.putInt("key_preference_idx_theme",item.theme.getStyleRes());
                    // The picked theme's primary colour, read by MediaBrowserActivity, ThemeColors and
                    // MediaNotificationManager.
                    ThemeColors.putPrimaryColor(activity, editor, item.theme.getStyleRes());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so readers after this line see the new values.
                    editor.apply();

                    // Переход на главный экран.
                    Intent i = new Intent(activity, ListRadioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Subscribers are told of the change after the new style and colour are
                    // already stored.
                    EventBus.getDefault().post(MusicService.MusicEvent.CHANGE_TEME);

                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // The activity finishes and then releases the Navigator, the same release the
                    // back path does.
                    activity.finish();
                    activity.releaseHelper();
                }
            }
        }
    }

    private void releaseHelper(){
        helper.release();
    }
}
