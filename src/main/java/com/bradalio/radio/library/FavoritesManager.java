/*
 * Holds the favorite station keys and keeps them in step with the station repository, a serialized
 * settings file and, when signed in, the cloud list through CloudSync. Each add or remove updates
 * the repository, pushes the whole set to the cloud and posts a sticky PlayerEvent. syncFavorites
 * picks the source: the cloud when connected with no read pending, otherwise the device. The
 * storage and cloudSync fields are filled during the constructor's injection call.
 */
package com.bradalio.radio.library;

import android.content.Context;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.StationRepository;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class FavoritesManager implements FileStorage.StorageMarker {
    StationRepository storage;

    CloudSync cloudSync;
    /**
     * Starts as a concurrent set, but setFavorites swaps in the caller's set as it is.
     */
    private Set<String> favorites = Collections.newSetFromMap(
    new ConcurrentHashMap<>());

    public FavoritesManager()   {
        RadioApplication.getAppComponent().injectFavoritesManager(this);
    }

    private void postFavoriteEvent(String item, boolean add)  {
        // The whole set is pushed, not just the changed item.
        if (cloudSync != null && cloudSync.isConnected())
        cloudSync.pushFavorites(favorites);

        // A sticky post keeps the last event for subscribers that register later; the station key
        // travels in the text.
        EventBus.getDefault().postSticky(new PlayerEvent((add) ? PlayerEvent.EventType.FAVORITE_ADDED : PlayerEvent.EventType.FAVORITE_REMOVED, String.valueOf(item)));
    }

    public Set<String> getFavorites() {
        return favorites;
    }

    /**
     * Загружает избранное с сервера firebase, если облако доступно, иначе - с устройства.
     *
     * @param context .
     */
    public void syncFavorites(Context context) {
        // isNotificationReady is false while a cloud read is pending or after it timed out; in
        // both cases the device copy is loaded.
        if (cloudSync != null && cloudSync.isConnected() && cloudSync.isNotificationReady()) cloudSync.bindFavorites(this);
        else loadFavorites(context);
    }
    public void postEvent(PlayerEvent.EventType eventType)  {
        EventBus.getDefault().postSticky(new PlayerEvent(eventType));
    }

    public void addFavorite(String item)  {
        // The set is changed before updateFavorite so that the pushed set already contains the
        // item.
        favorites.add(item); updateFavorite(item, true);
    }

    public void updateFavorite(String item, boolean add) {
    // обновляем базу данных
        storage.setStationFavorite(item, add);
        postFavoriteEvent(item, add);
    }

    public void setFavorites(Set<String> values) {
        this.favorites = values;
    }

    /**
     * Neither pushes to the cloud nor posts an event; callers post the event themselves.
     */
    public void replaceFavorites(Set<String> values, boolean update) {
        setFavorites(values);
        if (update) storage.updateFavorites(values);
    }

    public int getFavoriteCount() { return favorites.size(); }

    public void loadFavorites(Context context) {
        try {
            // The repository comes first. If it is empty, the file's set is adopted and copied
            // into the repository. If neither has data, the current set is left as it is.
            Set<String> favorites = storage.getFavoriteKeys();
            if (favorites != null && favorites.size() !=0) { }   // в базе уже есть избранное
            else if (FileStorage.settingsFileExists(context, "LISTFAVORITERADIO")) {
                Object favoritesObject = FileStorage.readObject(context, "LISTFAVORITERADIO");
                if (favoritesObject == null || !(favoritesObject instanceof Set)) return;
                Set<String> favoitesSet = (Set<String>) favoritesObject;
                setFavorites(favoitesSet);
                storage.updateFavorites(favoitesSet);
                return;
            }
            if (favorites != null && favorites.size() > 0) setFavorites(favorites);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public boolean isFavorite(String item)  {
        return favorites.contains(item);
    }

    /**
     * Writes only the settings file; the repository and the cloud are not touched.
     */
    public void saveFavorites(Context context) {
        try {
            FileStorage.writeObject(context, "LISTFAVORITERADIO", getFavorites());
        } catch (Exception e) {
            Logger.logError(Logger.makeTag(FavoritesManager.class), e.getMessage());
            e.printStackTrace();
        }
    }

    public void removeFavorite(String item)  {
        favorites.remove(item); updateFavorite(item, false);
    }
}
