package com.bradalio.radio.library;

import java.util.HashMap;
import java.util.Map;

/**
 * Station categories, plus All, Favorites, UserStyle and MyRecords, which GenreFilter treats as
 * modes. get maps an exact constant name to its value and returns null for any unknown or
 * differently cased string.
 */
public enum Genre {

    All,
    Favorites,
    Pop,
    Rock,
    Punk,
    Dance,
    Electronic,
    Relax,
    Rap,
    Reggae,
    Jazz,
    Instrumental,
    Retro,
    Shanson,
    MusicWorld,
    Spoken,
    Humor,
    Children,
    UserStyle,
    MyRecords;
    private final static Map<String, Genre> lookup = new HashMap<>();

    static {
        for (Genre genre : Genre.values()) {
            lookup.put(genre.name(), genre);
        }
    }

    public static Genre get(String value) {
        return lookup.get(value);
    }
}
