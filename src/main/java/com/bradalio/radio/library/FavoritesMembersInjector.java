/*
 * Assigns FavoritesManager's package-private cloudSync and storage fields from outside, for
 * dependency injection, without checking for null.
 */
package com.bradalio.radio.library;


import com.bradalio.radio.util.StationRepository;

public final class FavoritesMembersInjector {
    public static void injectCloudSync(FavoritesManager favorites, CloudSync cloudSync) {
        favorites.cloudSync = cloudSync;
    }

    public static void injectStorage(FavoritesManager favorites, StationRepository stationRepository) {
        favorites.storage = stationRepository;
    }
}
