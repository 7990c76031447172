/*
 * Handles the one-time read started by CloudSync.bindFavorites. It marks the answer as received,
 * replaces the local favorites with the cloud set (empty when the node is missing) and stores them
 * in the repository, posts a change event, then attaches the child listener.
 */
package com.bradalio.radio.library;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.bradalio.radio.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CloudValueListener implements ValueEventListener {

    final CloudSync cloud;

    CloudValueListener(CloudSync sync) {
        cloud = sync;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Set first so the watchdog thread stops waiting instead of loading device favorites.
        cloud.setNotificationReady(true);
        List<String> keys = (List<String>) dataSnapshot.getValue();
        if (keys == null) {
            Set<String> favorites = new HashSet<>();
            cloud.favorites.replaceFavorites(favorites, true);
            cloud.favorites.postEvent(PlayerEvent.EventType.FAVORITE_ADDED);
        } else {
            Set<String> favorites = new HashSet<>(keys);
            // Полная замена значений. Подписчики получат сообщение, что замена завершена.
            cloud.favorites.replaceFavorites(favorites, true);
            cloud.favorites.postEvent(PlayerEvent.EventType.FAVORITE_ADDED);
        }

        // Attached only after the replacement, so later child events are compared against the
        // cloud set.
        cloud.attachFavoritesListener();
    }
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Logger.logFailure(CloudSync.TAG, "getUser:onCancelled", databaseError.toException());
    }
}
