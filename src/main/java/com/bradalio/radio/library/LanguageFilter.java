/*
 * Holds the selected station languages as an EnumSet and saves or restores them through a
 * serialized settings file. Loading leaves the current set unchanged when the file is missing,
 * holds another type or fails to read.
 */
package com.bradalio.radio.library;

import android.content.Context;

import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;

import java.util.EnumSet;

public class LanguageFilter implements FileStorage.StorageMarker {

    /**
     * Starts empty until loadLanguages or setLanguages replaces it.
     */
    private EnumSet<MusicSource.Language> languages = EnumSet.noneOf(MusicSource.Language.class);

    public EnumSet<MusicSource.Language> getLanguages() {
        return languages;
    }

    /**
     * Returns the live set, so the caller sees later changes.
     */
    public EnumSet<MusicSource.Language>  addLanguage(MusicSource.Language language) {
        languages.add(language);
        return languages;
    }

    public void loadLanguages(Context context) {
        try {
            if (FileStorage.settingsFileExists(context, "LISTLENGUAGES")) {
                Object languagesObject = FileStorage.readObject(context, "LISTLENGUAGES");
                if (languagesObject != null && languagesObject instanceof EnumSet) setLanguages((EnumSet<MusicSource.Language>) languagesObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given reference as it is.
     */
    public void setLanguages(EnumSet<MusicSource.Language> values) {
        this.languages = values;
    }

    public void saveLanguages(Context context) {
        try {
            FileStorage.writeObject(context, "LISTLENGUAGES", getLanguages());
        } catch (Exception e) {
            Logger.logError(Logger.makeTag(LanguageFilter.class), e.getMessage());
            e.printStackTrace();
        }
    }
}
