/*
 * Keeps the set of selected genres, loaded from the station repository or a settings file and
 * saved to both. MyRecords, UserStyle and Favorites act as modes: selecting MyRecords or UserStyle
 * drops Favorites and clears the exclusive flag, while selecting All removes all three and sets
 * the flag. resolveSelection applies these rules after loading, with MyRecords winning over
 * UserStyle and UserStyle over the rest. getPrimaryGenre and getTitle read the same priority.
 */
package com.bradalio.radio.library;

import android.content.Context;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.StationRepository;

import java.util.EnumSet;

public class GenreFilter implements FileStorage.StorageMarker {

    StationRepository storage;

    /**
     * getGenres and getSelectedGenres return this same object, so callers' changes go straight
     * into the filter.
     */
    private EnumSet<Genre> genres = EnumSet.noneOf(Genre.class);
    /**
     * True only after setAllGenres(true); it is not saved and is rebuilt by resolveSelection.
     */
    private boolean exclusive;
    public GenreFilter() {
        RadioApplication.getAppComponent().injectGenreFilter(this);
    }

    /**
     * Приводит набор выбранных жанров к согласованному состоянию.
     */
    private void resolveSelection() {
            // Example: {MyRecords, Favorites, Rock} drops Favorites and leaves exclusive false.
            // {Favorites, Rock} has Favorites removed by setAllGenres and added back, with
            // exclusive true and Rock kept.
            exclusive = false;
            if (genres.contains(Genre.MyRecords)) setMyRecordsSelected(true);
            else if (genres.contains(Genre.UserStyle))
                    setUserStyleSelected(true);
            else {
                boolean favoritesSelected = genres.contains(Genre.Favorites);
                setAllGenres(true);
                if (favoritesSelected) setFavoritesSelected(true);
            }
    }

    public EnumSet<Genre> getGenres() {
        return genres;
    }

    public void loadGenres(Context context) {
        try {
            genres = storage.getSelectedGenres();
            // The file is read only when the repository returns no genres.
            if (genres.size() == 0) {
                if (FileStorage.settingsFileExists(context, "LISTGENRES")) {
                    Object genresObject = FileStorage.readObject(context, "LISTGENRES");
                    if (genresObject != null && genresObject instanceof EnumSet)
                        genres = (EnumSet<Genre>) genresObject;
                }
            }
            resolveSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectGenre(Genre selected) {
        // Only the four mode genres change anything; other genres are ignored here.
        switch (selected) {
            case MyRecords: setMyRecordsSelected(true);
                break;
            case UserStyle: setUserStyleSelected(true);
                break;
            case Favorites: setFavoritesSelected(true);
                break;
            case All: setAllGenres(true);
        }

    }

    /**
     * Stores the reference without applying resolveSelection.
     */
    public void setGenres(EnumSet<Genre> values) {
        this.genres = values;
    }

    /**
     * Changes only Favorites and leaves the exclusive flag as it is.
     */
    public void setFavoritesSelected(boolean selected) {
        if (selected) {
            genres.add(Genre.Favorites);
        } else {
            genres.remove(Genre.Favorites);
        }
    }

    @Deprecated
    public Genre getPrimaryGenre() {
        // Priority: MyRecords, then UserStyle, then Favorites, else All.
        if (genres.contains(Genre.MyRecords)) return Genre.MyRecords;
        else return (genres.contains(Genre.UserStyle)) ? Genre.UserStyle :
                (genres.contains(Genre.Favorites)) ? Genre.Favorites :
                        Genre.All;

    }

    public void saveGenres(Context context) {
        try {
            // The repository is written first; if it throws, the file is not written.
            storage.storeSelectedGenres(genres);
            FileStorage.writeObject(context, "LISTGENRES", genres);
        } catch (Exception e) {
            Logger.logError(Logger.makeTag(GenreFilter.class), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Выбор всех жанров: при selected снимает выделение UserStyle, MyRecords и Favorites.
     * @param selected-
     */
    public void setAllGenres(boolean selected) {

        // Passing false only clears the flag and leaves the set unchanged.
        exclusive = selected;
        if (selected) {
            genres.remove(Genre.UserStyle);
            genres.remove(Genre.MyRecords);
            genres.remove(Genre.Favorites);
        }
    }

    public EnumSet<Genre> getSelectedGenres() {
        return this.genres;
    }

    public void setMyRecordsSelected(boolean selected) {
        if (selected) {
            genres.add(Genre.MyRecords);
            // UserStyle is not removed here, so if both modes end up selected, MyRecords wins in
            // getTitle.
            setFavoritesSelected(false); setAllGenres(false);
        } else {
            genres.remove(Genre.MyRecords);

        }

    }

    /**
     * Uses the same priority as getPrimaryGenre and falls back to the app name.
     */
    public String getTitle() {
        Context context = RadioApplication.getInstance();

        if (genres.contains(Genre.MyRecords)) return context.getString(R.string.drawer_my_records);
        else {
            return (genres.contains(Genre.UserStyle)) ? context.getString(R.string.drawer_my_station) :
                    (genres.contains(Genre.Favorites)) ? context.getString(R.string.drawer_Favorites_title) :
                            context.getString(R.string.app_name);
        }
    }

    public void setUserStyleSelected(boolean selected) {
        if (selected) {
            genres.add(Genre.UserStyle);
            setFavoritesSelected(false); setAllGenres(false);
        } else {
            genres.remove(Genre.UserStyle);

        }
    }
}
