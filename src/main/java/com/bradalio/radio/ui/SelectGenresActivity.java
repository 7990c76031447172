/*
 * Lets the user choose music genres from a fixed list and stores the choice through the injected
 * GenreFilter. onCreate builds one GenreRow per icon, pairing genreIcons[i] with the i-th name in
 * the mame_genres string array. It then marks the rows whose Genre is in the stored set, finding
 * them through genreIndex. Taps go through toggleRow, where row 0 works as an "All" switch, and
 * GenreAdapter repaints rows from their selected flags. The Yes button maps checked rows back to
 * Genres by position in genreOrder, so the icons, the names and genreOrder must stay in the same
 * order.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SelectGenresActivity extends AppCompatActivity {
    private static final String TAG =
            Logger.makeTag(SelectGenresActivity.class);

    /**
     * Filled from genreStore in onCreate; saveSelection clears and refills this same set object,
     * then hands it back to genreStore.
     */
    private EnumSet<Genre> selectedGenres;

    // ListView with genres rows
    ListView genreList;
    // Button to save genres selection
    Button yesButton;
    Button cancelButton;
    // Array of genres data
    ArrayList<GenreRow> genres;
    // Map of genres data
    HashMap<String, GenreRow> genresByName;
    // For load/store genres
    @Inject
    GenreFilter genreStore;
    @Inject
    StationRepository stationRepository;
    // Custom adapter for genres list
    GenreAdapter adapter;
    // Icons for genres list
    int[] genreIcons = new int[]{
            R.drawable.music_01_all,
            R.drawable.music_02_pop,
            R.drawable.music_03_rock,
            R.drawable.music_14_punk,
            R.drawable.music_04_dance,
            R.drawable.music_05_electronic,
            R.drawable.music_06_relax,
            R.drawable.music_07_rap,
            R.drawable.music_15_reggae,
            R.drawable.music_16_jazz,
            R.drawable.music_08_instrumental,
            R.drawable.music_08_retro,
            R.drawable.music_13_shanson,
            R.drawable.music_19_music_world,
            R.drawable.music_09_spoken,
            R.drawable.music_10_humor,
            R.drawable.music_11_children,
    };
    // Genres order. This order corresponds with array mame_genres
    Genre[] genreOrder = new Genre[] {
            Genre.All,
            Genre.Pop,
            Genre.Rock,
            Genre.Punk,
            Genre.Dance,
            Genre.Electronic,
            Genre.Relax,
            Genre.Rap,
            Genre.Reggae,
            Genre.Jazz,
            Genre.Instrumental,
            Genre.Retro,
            Genre.Shanson,
            Genre.MusicWorld,
            Genre.Spoken,
            Genre.Humor,
            Genre.Children
    };
    /**
     * Reverse lookup of genreOrder built in the constructor, e.g. Genre.Rock maps to 2; onCreate
     * uses it to find the row for each stored genre.
     */
    Map<Genre,Integer> genreIndex = new HashMap<>();

    @Inject
    Navigator navigator;

    /* Identifier for theme settings */
    private SharedPreferences prefs;
    private int themeId;

    /**
     * Fills genreIndex at construction, before onCreate needs it; a Genre listed twice in
     * genreOrder would keep only its last position.
     */
    public SelectGenresActivity() {
        // Precalculate genres indexes
        for (int i = 0; i < genreOrder.length; i++) {
            genreIndex.put(genreOrder[i], Integer.valueOf(i));
        }
    }

    private static volatile int sInstanceCount = 0;

    /**
     * Cached child views of one list row. The holder is stored as the row view's tag and also as
     * the select icon's tag, so toggleRow can reach it from either view. position is rewritten on
     * every bind, so an icon click targets the row currently shown rather than the one the view
     * was first inflated for.
     */
    static class GenreViewHolder {
        View rowView;
        ImageView iconView;
        TextView nameView;
        ImageView selectView;
        int position;
    }

    /**
     * Click listener, which switch item selection
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int nI, long l) {
            // nI is the list position, which is also the index into genres and genreOrder.
            toggleRow(view, nI);
        }
    };

    /**
     * Flips the row's flag and repaints the tapped view directly through its holder, then keeps
     * the All row consistent. Toggling row 0 copies its new state to every other row; toggling any
     * other row clears All if it was set. Example: with all rows selected, tapping Rock (index 2)
     * deselects Rock and All, while the other rows stay selected. The view passed in must carry a
     * GenreViewHolder tag.
     */
    final void toggleRow(final View view, int nI) {
        GenreRow row = genres.get(nI);
        row.setSelected(!row.isSelected());

        GenreViewHolder holder = (GenreViewHolder) view.getTag();

        if (row.selected) {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(view.getContext(),R.color.colorSelectRowGenre));
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(view.getContext(),R.color.white));
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        // If "All" row toggle -> Select or Deselect all rows
        if (nI == 0) {
            setAllRows(row.isSelected());
        } else {
            // If "All" row selected-it deselect
            GenreRow allRow = genres.get(0);
            if (allRow.isSelected()) {
                allRow.setSelected(false);
                // Only the data of row 0 changed here, so the adapter is asked to rebind and
                // repaint it.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts at 1 because the caller has already set the All row; one notifyDataSetChanged after
     * the loop repaints every row.
     */
    private void setAllRows(final boolean bSet) {
        for(int i=1;i<genres.size();i++) {
            GenreRow row = genres.get(i);
            row.setSelected(bSet);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Click listener, which manage clicks on button
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                // Yes persists the selection before closing; Cancel closes without touching
                // genreStore, and both branches tell the navigator the screen closed.
                case R.id.id_yes:
                    saveSelection();
                    finish();
                    finishNavigation();
                    break;
                case R.id.id_cancel:
                    finish();
                    finishNavigation();
                    break;
                default:
                    break;
            }
        }
    };

    private void finishNavigation() {
        navigator.onScreenClosed();
    }

    /**
     * Back and the Up button return to ListRadioActivity without saving. CLEAR_TOP together with
     * SINGLE_TOP reuses an existing instance and drops the activities above it instead of stacking
     * a new one.
     */
    @Override
    public void onBackPressed() {
        // Start your main Activity
        Intent intent = new Intent(SelectGenresActivity.this, ListRadioActivity.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP));

        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finishNavigation();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the theme stored in preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the style resource id itself; it must be applied before
        // super.onCreate and setContentView so that inflated views use it.
        themeId = prefs.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeId);
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById. The injection that follows fills genreStore
        // and navigator, which the selection loading below depends on.
        setContentView(R.layout.activity_select_genres);

        // Fire DI
        RadioApplication.getAppComponent().injectSelectGenres(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // For Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set ActionBar title
        String actionBarTitle = getString(R.string.action_select_genres);
        getSupportActionBar().setTitle(actionBarTitle);

        // Create genre list
        genreList = (ListView)findViewById(R.id.listViewGenres);

        // The names array must have at least as many entries as genreIcons, because the loop
        // indexes it by icon position; genresByName keys the same rows by display name.
        String[] genres = getResources().getStringArray(R.array.mame_genres);
        this.genres = new ArrayList<>();
        genresByName = new HashMap<>();

        for(int i=0;i<genreIcons.length;i++) {
            GenreRow row = new GenreRow(genreIcons[i], genres[i]);
            this.genres.add(row);
            genresByName.put(genres[i], row);
        }

        adapter = new GenreAdapter(this, R.layout.row_genres, this.genres);
        genreList.setAdapter(adapter);
        genreList.setOnItemClickListener(itemClickListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Stored genres only flip row flags here; the adapter reads those flags when it binds
        // rows.
        selectedGenres = genreStore.getSelectedGenres();

        for(Genre genre : selectedGenres) {
            // Genres absent from genreOrder have no row and are skipped.
            if (genreIndex.get(genre) == null) continue;
            GenreRow row = this.genres.get(genreIndex.get(genre));
            if (row != null) {
                row.setSelected(true);
            }
        }

        // Build Yes/No buttons
        yesButton = (Button)findViewById(R.id.id_yes);
        cancelButton = (Button)findViewById(R.id.id_cancel);

        yesButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action, and Home behaves like Back.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds selectedGenres from the rows by position: row i maps to genreOrder[i], so with rows
     * 0 and 2 checked the set becomes {All, Rock}. The set is then passed to genreStore and
     * persisted with this activity as the context. Any exception empties the set and ends the
     * save. Both paths return false.
     */
    boolean saveSelection() {

        selectedGenres.clear();
        try {
            for (int i = 0; i < genres.size(); i++) {
                GenreRow row = genres.get(i);
                if (row.isSelected()) {
                    Genre genre = genreOrder[i];
                    try {
                        if (genre != null) {
                            selectedGenres.add(genre);
                        }
                    } catch (ClassCastException e) {
                        Logger.log(TAG, "ClassCastException mGenresStations.add(genresStation) nI: ",i);
                    }
                }
            }
            genreStore.setGenres(selectedGenres);
            genreStore.saveGenres(this);
        } catch (Exception e) {
            selectedGenres.clear();
            return false;
        }

        return false;
    }

    /**
     * Binds GenreRow items to row_genres views using a view holder; context must be an Activity,
     * because new rows are inflated through its LayoutInflater.
     */
    class GenreAdapter extends ArrayAdapter<GenreRow> {

        Context context;
        int layoutId;
        List<GenreRow> rows = null;

        public GenreAdapter(Context context, int layoutId, List<GenreRow> rows) {
            super(context, layoutId, rows);
            this.context = context;
            this.layoutId = layoutId;
            this.rows = rows;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            GenreRow row = rows.get(position);
            GenreViewHolder holder;
            View view;

            // New rows are inflated and get a holder and an icon listener once; recycled rows
            // reuse the holder stored in their tag.
            if (contentView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutId, parent, false);

                holder = new GenreViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.imageGenre);
                holder.nameView = (TextView) view.findViewById(R.id.textNameGenre);
                holder.selectView = (ImageView) view.findViewById(R.id.imageSelectGenre);
                holder.rowView = view;

                view.setTag(holder);
                // The icon's own tag is the holder, so toggleRow can cast v.getTag() just as it
                // does for the whole row view.
                holder.selectView.setOnClickListener(v -> {
                    // Toggle the row the select icon belongs to
                    GenreViewHolder clicked = (GenreViewHolder) v.getTag();
                    toggleRow(v, clicked.position);
                });
            } else {
                view = contentView;
                holder = (GenreViewHolder) view.getTag();
            }

            holder.nameView.setText(row.getName());

            // Image load failures, including running out of memory while decoding, are printed so
            // that binding goes on and the row still gets its name and colours.
            try {
                holder.iconView.setImageResource(row.getIcon());
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }

            // Refreshed on every bind because the view may have been recycled from another
            // position.
            holder.selectView.setTag(holder);
            holder.position = position;

            // Background and icon visibility are set in both branches, so a recycled view never
            // keeps another row's look.
            if (row.selected) {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(parent.getContext(),R.color.colorSelectRowGenre));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.selectView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * One list entry: drawable id, display name and selection flag. The flag starts false and is
     * changed by onCreate, toggleRow and setAllRows.
     */
    class GenreRow {
        int icon;
        String name;
        boolean selected;

        public GenreRow(int resId, String name) {
            this.icon = resId;
            this.name = name;
            this.selected = false;
        }

        public int getIcon() {
            return icon;
        }

        public void setSelected(boolean selection) {
            selected = selection;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected () {
            return selected;
        }
    }

}
