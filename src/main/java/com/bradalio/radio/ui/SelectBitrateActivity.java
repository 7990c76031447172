/*
 * Lets the user turn bitrate ranges on and off, then returns to the station list. onCreate applies
 * the saved theme, injects the station repository, bitrate filter and navigator, and builds the
 * range list from two parallel resource arrays. It then overlays the enabled flags loaded from the
 * filter and shows the ranges in a RecyclerView. Tapping a row flips that range and sets changed,
 * and saveBitrates hands the whole list to the filter. The yes and cancel buttons share one
 * BitrateButtonsListener built around this activity, while back and the home arrow reopen
 * ListRadioActivity and finish this screen.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SelectBitrateActivity extends AppCompatActivity {

    private static final String TAG = Logger.makeTag(SelectBitrateActivity.class);

    @Inject
    StationRepository stationRepository;

    @Inject
    BitrateFilter bitrateRepository;

    @Inject
    Navigator navigator;

    /**
     * Set to true whenever a row is toggled; nothing in this class resets it.
     */
    boolean changed = false;

    RecyclerView recyclerView;

    Button yesButton;

    Button cancelButton;

    private int themeId;

    private SharedPreferences preferences;

    /**
     * Ranges in resource order. The adapter shares this list by reference, so toggles in rows
     * change the same objects that saveBitrates passes on.
     */
    List<BitrateFilter.BitrateRange> bitrateItems = new ArrayList<>(3);

    View.OnClickListener clickListener = new BitrateButtonsListener(this);

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ListRadioActivity forward and closes the
     * activities above it, instead of stacking a new copy. The fade replaces the default
     * transition, and the navigator is told only after finish.
     */
    private void openListAndFinish() {
        startActivity(new Intent(this, ListRadioActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        navigator.onNavigateBack();
    }

    /**
     * Builds one range for each adjacent pair of values: range i takes valueLess from values[i+1],
     * valueMore from values[i], and the label labels[i+1]. So n values give n-1 ranges and
     * labels[0] is never used. Example: values {320,128,64} give range 0 with 128, 320 and
     * labels[1], and range 1 with 64, 128 and labels[2].
     */
    private void loadBitrates() {
        Resources res = RadioApplication.getInstance().getResources();
        String labels[] = res.getStringArray(R.array.string_array_bitrates);
        int values[] = res.getIntArray(R.array.integer_array_bitrates);

        for (int i = 0; i < values.length - 1; i++) {
            String label = labels[i + 1];
            int valueLess = values[i + 1];
            int valueMore = values[i];
            bitrateItems.add(new BitrateFilter.BitrateRange(label, valueLess, valueMore));
        }

        // Saved ranges are stored in reverse order.
        List<BitrateFilter.BitrateRange> ranges = bitrateRepository.loadRanges();
        if (ranges.size() > 0) {
            int j = 0;
            // Walks the saved list backwards while filling bitrateItems forwards, so saved entry
            // size-1 sets item 0. Only the enabled flag is copied. If more ranges were saved than
            // were built, get(j) throws. If none were saved, the flags keep their initial values.
            for (int i = ranges.size() - 1; i >= 0; i--) {
                bitrateItems.get(j).setEnabled(ranges.get(i).isEnabled());
                j++;
            }
        }
    }

    /**
     * Returns true as soon as the list has been passed to the filter.
     */
    final boolean saveBitrates() {
        bitrateRepository.setRanges(bitrateItems);
        return true;
    }

    @Override
    public void onBackPressed() {
        openListAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeId = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeId);
        // Inject fields.
        RadioApplication.getAppComponent().injectSelectBitrate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bitrate);
        recyclerView = (RecyclerView) findViewById(R.id.list_bitrate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.str_select_bitrate));
        }

        yesButton = (Button) findViewById(R.id.id_yes);
        cancelButton = (Button) findViewById(R.id.id_cancel);
        yesButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // Fills bitrateItems before the adapter is built on that same list.
        loadBitrates();
        BitrateAdapter adapter = new BitrateAdapter(bitrateItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home arrow is handled here; it follows the same path as the back button.
        if (id != android.R.id.home)
            return super.onOptionsItemSelected(item);

        onBackPressed();
        return true;
    }

    class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.BitrateViewHolder> {

        List<BitrateFilter.BitrateRange> items;

        public BitrateAdapter(List<BitrateFilter.BitrateRange> items) {
            this.items = items;
        }


        /**
         * An enabled range gets the highlight color and a visible select button. A disabled one
         * turns white and hides the button with INVISIBLE, so the button still keeps its space in
         * the layout.
         */
        private void updateRow(View row, ImageButton selectButton, BitrateFilter.BitrateRange range) {
            if (range.isEnabled()) {
                row.setBackgroundColor(ContextCompat
                        .getColor(row.getContext(), R.color.colorSelectRowGenre));
                selectButton.setVisibility(View.VISIBLE);
            } else {
                selectButton.setVisibility(View.INVISIBLE);
                row.setBackgroundColor(ContextCompat
                        .getColor(row.getContext(), R.color.white));
            }
        }

        @Override
        public void onBindViewHolder(BitrateViewHolder holder, int position) {
            BitrateFilter.BitrateRange range = items.get(position);
            holder.titleView.setText(range.getLabel());
            // Stored again on every bind because holders are recycled; onClick uses it to find the
            // range to flip.
            holder.position = position;
            updateRow(holder.rowView, holder.selectButton, range);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public BitrateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bitrate_item, parent, false);
            return new BitrateViewHolder(v);
        }

        class BitrateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleView;
            ImageButton selectButton;
            View rowView;
            int position;

            public BitrateViewHolder(View v) {
                super(v);
                this.rowView = v;
                titleView = (TextView) v.findViewById(R.id.textViewBitrate);
                selectButton = (ImageButton) v.findViewById(R.id.imageButtonSelectBitrate);
                position = 0;
                // The row, its title and its button all call the same handler, so a tap anywhere
                // on the row toggles the range.
                v.setOnClickListener(this);
                titleView.setOnClickListener(this);
                selectButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                changed = true;
                BitrateFilter.BitrateRange range = items.get(position);
                // Flips the shared range object and repaints this row straight away, without
                // calling an adapter notify method.
                range.setEnabled(!range.isEnabled());
                updateRow(rowView, selectButton, range);
            }
        }
    }
}
