/*
 * Lets the user pick which MusicSource languages to use, in a RecyclerView with one row per enum
 * constant. onCreate copies the stored set from LanguageFilter into selectedLanguages before it
 * builds the rows, so the first bind can mark those languages. Row clicks then toggle the row
 * flag, add or remove its language in selectedLanguages and set mLanguagesChanged. The Yes button
 * is handled by a SelectLanguagesClickListener that is given this activity. Cancel, Back and Up go
 * through leaveActivity, which returns to ListRadioActivity and notifies the navigator.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.util.Navigator;

import java.util.ArrayList;
import java.util.EnumSet;

import javax.inject.Inject;

public class SelectLanguagesActivity extends AppCompatActivity {

    /* Object for stored mLanguages data */
    @Inject
    LanguageFilter languageStore;

    @Inject
    Navigator navigator;

    // List of mLanguages for selection
    ArrayList<LanguageRow> mLanguages = new ArrayList<>(MusicSource.Language.values().length);

    // Recycler View for show mLanguages row
    RecyclerView languageList;

    // Buttons set selections or cancel selections
    Button yesButton;
    Button cancelButton;

    /**
     * Flag got true if selection state is changed */
    boolean mLanguagesChanged = false;

    /* Identifier for theme settings */
    private SharedPreferences prefs;
    private int themeId;


    /**
     * Adapts the row list and reads the outer selectedLanguages set while binding; clicks write to
     * both the row and that set.
     */
    class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        ArrayList<LanguageRow> items;

        public LanguageAdapter(ArrayList<LanguageRow> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {

            LanguageRow item = items.get(position);
            // Binding only ever turns a row on from the set; turning it off happens in onClick,
            // which updates the row flag and the set together.
            if (selectedLanguages.contains(item.language)) {
                item.selected = true;
            }

            // Colours are applied first, then the flag and label for the row's language.
            holder.updateRow(holder.rowView,holder.selectButton, item.selected);

            // Each case sets a flag drawable and a localized name, so a language with no case here
            // gets neither. Image failures, including running out of memory, are printed and the
            // label is still set.
            switch (item.language) {
                case RUSSIAN:
                    try {
                        holder.flagView.setImageResource(R.drawable.rus);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_russian_language));
                    break;
                case ENGLISH:
                    try {
                        holder.flagView.setImageResource(R.drawable.eng);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_english_language));
                    break;
                case GERMAN:
                    try {
                        holder.flagView.setImageResource(R.drawable.de);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_german_language));
                    break;

                case CHINESE:
                    try {
                        holder.flagView.setImageResource(R.drawable.chn);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_chinese_language));
                    break;

                case JAPANESE:
                    try {
                        holder.flagView.setImageResource(R.drawable.jpn);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_japanese_language));
                    break;

                case FRENCH:
                    try {
                        holder.flagView.setImageResource(R.drawable.fra);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_french_language));
                    break;

                case SPANISH:
                    try {
                        holder.flagView.setImageResource(R.drawable.esp);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    holder.label.setText(holder.label.getContext().getText(R.string.str_spanish_language));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, because RecyclerView adds the row view itself.
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.row_selelanguages, parent, false);
            return new LanguageViewHolder(itemView);
        }

        /**
         * ViewHolder for language rows*/
        class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View rowView;
            ImageView flagView;
            TextView label;
            ImageButton selectButton;

            /**
             * Looks up the row's child views once. The holder listens on the row and on each
             * child, so a tap anywhere in the row toggles it.
             */
            public LanguageViewHolder(View itemView) {
                super(itemView);

                rowView = itemView;
                flagView = (ImageView)itemView.findViewById(R.id.imageViewLanguage);
                label = (TextView)itemView.findViewById(R.id.textViewLanguage);
                selectButton = (ImageButton)itemView.findViewById(R.id.imageButtonSelectLanguage);

                // Whole item row and its parts react to clicks
                itemView.setOnClickListener(this);
                flagView.setOnClickListener(this);
                label.setOnClickListener(this);
                selectButton.setOnClickListener(this);
            }

            /**
             * Selected rows get the highlight colour and a visible check button; unselected rows
             * turn white and hide the button while keeping its space in the layout.
             */
            private void updateRow(View rowView, ImageButton selectButton, boolean bSelected) {

                if (bSelected) {
                    rowView.setBackgroundColor(
                            ContextCompat.getColor(rowView.getContext(),R.color.colorSelectRowGenre));
                    selectButton.setVisibility(View.VISIBLE);
                } else {
                    selectButton.setVisibility(View.INVISIBLE);
                    rowView.setBackgroundColor(ContextCompat.getColor(rowView.getContext(),R.color.white));
                }

            }

            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches the item the recycled view
                // currently shows.
                int pos = getAdapterPosition();

                LanguageRow item = items.get(pos);
                // The row flag and selectedLanguages change together: tapping an unselected GERMAN
                // row sets the flag, adds GERMAN and marks mLanguagesChanged, and tapping it again
                // reverses both.
                item.selected = !item.selected;

                if (item.selected) {
                    updateRow(rowView, selectButton, true);
                    selectedLanguages.add(item.language);
                    mLanguagesChanged = true;
                } else {
                    updateRow(rowView, selectButton, false);
                    selectedLanguages.remove(item.language);
                    mLanguagesChanged = true;
                }
            }
        }
    }

    /**
     * Language table record*/
    static class LanguageRow {

        /**
         * selected starts false; onBindViewHolder turns it on when selectedLanguages holds the
         * language.
         */
        public LanguageRow(MusicSource.Language language) {
            this.language = language;
        }

        MusicSource.Language language;
        boolean selected;

        @Override
        public String toString() {
            // Text comes from the enum constant's toString.
            return language.toString();
        }
    }

    /**
     * Working selection edited by row clicks; replaceSelection fills it from languageStore's set,
     * so edits change this set and not that one.
     */
    EnumSet<MusicSource.Language> selectedLanguages =
            EnumSet.noneOf(MusicSource.Language.class);

    // Selection receives a copy of the source set
    private void replaceSelection(EnumSet<MusicSource.Language> src) {
        // Clears first, so the result equals src exactly; later clicks change only
        // selectedLanguages, not src.
        selectedLanguages.clear();
        for(MusicSource.Language language : src) {
            selectedLanguages.add(language);
        }
    }

    // Copy selected mLanguages to destination set
    final void copySelectionTo(EnumSet<MusicSource.Language> dest) {
        // dest ends up equal to the current selection, since clearing first drops anything it
        // held.
        dest.clear();
        for (MusicSource.Language language : selectedLanguages) {
            dest.add(language);
        }
    }

    // Click listener for buttons set or cancel selected mLanguages
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switch on id button clicked
            switch (view.getId()) {
                // Both branches end in leaveActivity, so the list screen is brought forward and
                // the navigator is notified in either case.
                case R.id.id_yes:
                    finish();
                    leaveActivity();
                    break;
                case R.id.id_cancel:
                    leaveActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Brings ListRadioActivity forward with CLEAR_TOP and SINGLE_TOP, which reuse an existing
     * instance and drop the activities above it. It then fades, finishes this screen and tells the
     * navigator it closed.
     */
    final void leaveActivity() {
        // Start your main Activity
        Intent intent = new Intent(this, ListRadioActivity.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP));

        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        // Finish this activity
        finish();

        navigator.onScreenClosed();
    }

    /**
     * Appends one row per constant in declaration order; it is called once from onCreate, because
     * a second call would add every language again.
     */
    private void buildLanguageList() {
        // Enumerate [MusicSource.Language] and build LanguageRows
        for(MusicSource.Language language: MusicSource.Language.values()) {
            mLanguages.add(new LanguageRow(language));
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same path as Cancel, without saving anything.
        leaveActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Apply the theme stored in preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same theme key as SelectGenresActivity and is applied before super.onCreate, so
        // the inflated layout uses the theme.
        themeId = prefs.getInt("key_preference_idx_theme", R.style.AppThemeViolet);
        setTheme(themeId);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_languages);

        // Injection must happen before languageStore is read below and before navigator can be
        // used on exit.
        RadioApplication.getAppComponent().injectSelectLanguages(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the Up button and the title are set only when an
        // action bar is present.
        if (getSupportActionBar() != null) {

            // Enable the Up button
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Set ActionBar title
            final String actionBarTitle = getString(R.string.str_select_languages);
            getSupportActionBar().setTitle(actionBarTitle);
        }

        // Build Yes/No buttons
        yesButton = (Button)findViewById(R.id.id_yes);
        cancelButton = (Button)findViewById(R.id.id_cancel);
        // Set listener on clicks
        yesButton.setOnClickListener(new SelectLanguagesClickListener(this));
        cancelButton.setOnClickListener(clickListener);

        // Initialize current selection from registry
        replaceSelection(languageStore.getLanguages());

        languageList = (RecyclerView)findViewById(R.id.list_languages);

        // The selection has already been copied from languageStore at this point, so the first
        // bind can mark the stored languages.
        buildLanguageList();
        LanguageAdapter adapter = new LanguageAdapter(mLanguages);

        // Prepare recyclerView list for show
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // The divider direction comes from the layout manager, which LinearLayoutManager(context)
        // makes vertical by default.
        RecyclerView.ItemDecoration dividerItemDecoration = new
                DividerItemDecoration(languageList.getContext(),
                        ((LinearLayoutManager) layoutManager).getOrientation());
        languageList.addItemDecoration(dividerItemDecoration);
        languageList.setAdapter(adapter);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        languageList.setHasFixedSize(true);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        languageList.setLayoutManager(layoutManager);
        languageList.setItemAnimator(itemAnimator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is routed through onBackPressed and from there through leaveActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
