/*
 * Keeps the signed-in user's favorite station keys in step with a Firebase Realtime Database list
 * at "/user-favorites/<uid>", and reads two Remote Config flags. bindFavorites starts a one-time
 * read handled by CloudValueListener, which replaces the local favorites and then calls
 * attachFavoritesListener. Later child events come back through CloudChildListener to
 * handleChildEvent, which rereads the whole list and adds or removes keys one at a time. Local
 * changes go the other way through pushFavorites, which writes the whole set as a list. The
 * notificationReady flag is shared with a watchdog thread that makes the manager load favorites
 * from the device if no answer comes within about two seconds.
 */
package com.bradalio.radio.library;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudSync {

    /**
     * Kinds of change passed in from CloudChildListener, which reports changed children as
     * ChildAdded too.
     */
    enum ChildEventType { ChildAdded, ChildRemoved }

    /**
     * Root reference, assigned only in refreshUser when a user is signed in; it stays null until
     * then.
     */
    private DatabaseReference database;

    static final String TAG = Logger.makeTag(CloudSync.class);
    /**
     * Last constructed CloudSync, read by the static flag getters; while it is null they return
     * their defaults.
     */
    private static CloudSync instance = null;

    /**
     * "/user-favorites/" plus the Firebase uid, set in refreshUser; pushFavorites writes to the
     * same node through getUid.
     */
    private String favoritesPath;

    private com.google.firebase.auth.FirebaseUser user;
    private String userId;

    private FirebaseAuth auth;
    /**
     * A single listener object is kept so that signOut removes exactly the one that
     * attachFavoritesListener added.
     */
    private com.google.firebase.database.ChildEventListener childListener = new CloudChildListener(this);
    /**
     * Manager being synchronised, set by bindFavorites; handleChildEvent ignores events while it
     * is null.
     */
    FavoritesManager favorites;
    private String displayName;
    private String photoUrl;
    /**
     * True only after refreshUser found a current user without an exception.
     */
    private boolean connected = false;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    /**
     * Both flags hold these values until readRemoteConfig runs after the first fetch attempt.
     */
    private boolean temporaryAdBlocking = false;
    private boolean playSaveRecords = true;
    private void setUser(com.google.firebase.auth.FirebaseUser user) {
        this.user = user;
    }
    private void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Volatile with synchronized accessors because the watchdog thread and Firebase callbacks both
     * touch it. It starts true so that the first bindFavorites call is not refused.
     */
    private volatile boolean notificationReady = true;
    /**
     * false - ожидается ответ облака на запрос избранного, true - ответ получен (или не ожидается).
     */
    synchronized void setNotificationReady(boolean ready) {
        notificationReady = ready;
    }
    synchronized boolean isNotificationReady() {
        return notificationReady;
    }

    /**
     * Ждёт ответа облака не дольше 2 с; иначе загружает избранное с устройства.
     */
    private class NotificationCheckThread extends Thread
    {
        private long startTime;
        FavoritesManager favorites;
        /**
         * Keeps the manager that must load device favorites if the cloud does not answer in time.
         */
        NotificationCheckThread(FavoritesManager favorites){
            if (favorites != null) this.favorites = favorites;
        }

        private void waitForNotification()
        {
            // The loop checks elapsed time, sleeps 500 ms, then checks the flag, so an answer is
            // noticed within half a second and the timeout is taken at the first check past 2000
            // ms, about 2 to 2.5 s after the start.
            startTime = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - startTime > 2000L) {
                    Log.e(TAG, "ThreadCheckFirebaseNotification Firebase Notifications - bad");
                    // The flag is set to false before syncFavorites so that syncFavorites takes
                    // its device branch, loadFavorites, instead of calling bindFavorites again.
                    setNotificationReady(false);
                    favorites.syncFavorites(RadioApplication.getInstance().getBaseContext());
                    break;
                }
                try { Thread.sleep(500); } catch (Exception e){ Log.e(TAG, e.getMessage()); }
                if (isNotificationReady()) break;   // флаг установлен листенером
            }
            Log.e(TAG, "ThreadCheckFirebaseNotification exit");
        }

        @Override
        public void run() {
            waitForNotification();
        }
    }

    /**
     * initFirebase runs before the instance is published, so the static getters see a fully set up
     * object.
     */
    public CloudSync() {
        initFirebase();
        instance = this;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    /** Однократно считываем все значения. Потом активируем прослушку изменений. */
    void bindFavorites(FavoritesManager favorites) {
        // A call made while an earlier read is still pending does nothing, so only one watchdog
        // and one read run at a time.
        if (!isNotificationReady())  { return; }   // ещё ждём ответа на предыдущий запрос
        setFavoritesManager(favorites);
        // Cleared before the thread starts; CloudValueListener sets it back to true when the
        // answer arrives, which ends the wait.
        setNotificationReady(false);

        NotificationCheckThread notificationThread = new NotificationCheckThread(favorites);
        notificationThread.start();   // ждем ответа, проверяя через 0.5 с
        // CloudValueListener replaces the favorites with this answer and only then attaches the
        // child listener.
        database.child(favoritesPath).addListenerForSingleValueEvent(new CloudValueListener(this));   // чтение данных
    }

    void handleChildEvent(com.google.firebase.database.DataSnapshot snapshot, ChildEventType type) {
        if (favorites == null) return;
        // The set is stored as a list, so a child event may be only an index shift (removing one
        // item moves the later ones down): the whole list is read and compared with the favourites.
        database.child(favoritesPath).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Example: cloud [a, b] and local {a, c}: a is skipped as already present, b is
                // added, and c is removed because the cloud lacks it.
                List<String> keys = (List<String>) dataSnapshot.getValue();
                Set<String> cloud = keys == null ? new HashSet<>() : new HashSet<>(keys);
                // Null entries are dropped so that no null key reaches the favorites.
                cloud.remove(null);
                for (String key : cloud) applyChildEvent(key, ChildEventType.ChildAdded);
                // Iterates over a copy because removeFavorite changes the set being walked.
                for (String key : new ArrayList<>(favorites.getFavorites()))
                    if (!cloud.contains(key)) applyChildEvent(key, ChildEventType.ChildRemoved);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) { }
        });
    }

    /**
     * setValue replaces the whole node at users/<userId>, so each call overwrites the pair stored
     * by the previous call.
     */
    public void saveUserProfile(String userId, String key, String value) {
        KeyValuePair keyValuePair = new KeyValuePair(key, value);

        database.child("users")
                .child(userId)
                .setValue(keyValuePair);
    }

    /**
     * The whole set is written as a list, so the cloud order follows the set's iteration order.
     * The resulting child events on this device find nothing to change, because the local set
     * already matches.
     */
    void pushFavorites(Set<String> values) {
        List<String> list = new ArrayList<>(values.size());
        list.addAll(values);

        Map<String, Object> result = new HashMap<>();
        result.put("/user-favorites/" + getUid(), list);

        database.updateChildren(result);
    }

    /**
     * Returns early when the key is already in the wanted state, so no event is posted and nothing
     * is pushed. addFavorite and removeFavorite push the set back to the cloud when connected.
     */
    private void applyChildEvent(String key, ChildEventType type) {
        switch (type) {
            case ChildAdded:
                if (favorites.isFavorite(key)) return;
                favorites.addFavorite(key);
                break;
            case ChildRemoved:
                if (!favorites.isFavorite(key)) return;
                favorites.removeFavorite(key);

                break;
        }
        // FAVORITE_ADDED is posted for removals too, as a general "favorites changed" signal.
        favorites.postEvent(PlayerEvent.EventType.FAVORITE_ADDED);   // уведомим об изменении избранного
    }

    /**
     * Returns true when no instance exists. A refresh only starts an asynchronous fetch, so the
     * value returned is the one held before that fetch completes.
     */
    public static boolean isPlaySaveRecordsEnabled(boolean refreshData) {
        if (CloudSync.instance == null)   return true;
        if (refreshData) instance.fetchRemoteConfig();
        return CloudSync.instance.playSaveRecords;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setFavoritesManager(FavoritesManager favorites) {
        this.favorites = favorites;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Re-reads the auth state on each call, which also refreshes database, displayName and
     * favoritesPath.
     */
    public boolean isConnected() {
        this.refreshUser();
        return connected;
    }

    public void signOut() {
        // The favorites listener of this user's path is removed, so the next user's favorites
        // are not changed by it.
        if (database != null && favoritesPath != null)
            database.child(favoritesPath).removeEventListener(childListener);
        getAuth().signOut();
        clearUser();
    }

    /**
     * Reads the current user directly, so it needs a signed-in user.
     */
    public String getUid() { return FirebaseAuth.getInstance().getCurrentUser().getUid(); }

    public void refreshUser() {
        if (auth == null) return;
        setUser(auth.getCurrentUser());
        try {
            if (user != null)
            {
                // The user id kept here is the email address, not the Firebase uid used in paths.
                setUserId(user.getEmail());
                connected = true;

                database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
                displayName = user.getDisplayName();
                favoritesPath = "/user-favorites/" + getUid();
            }
                else connected = false;

            // photoUrl changes only when the user has a photo; otherwise the earlier value stays.
            if (user == null || user.getPhotoUrl() == null) return;
            setPhotoUrl(user.getPhotoUrl().toString());
        } catch (Exception e) {
            // Any failure while reading the user marks the object as disconnected.
            connected = false;
            Logger.logError(TAG, e.toString());
        }
    }

    private void clearUser() {
        setUser(null);
        setUserId("anonymous");
        setPhotoUrl((String) null);
    }

    /**
     * Remote Config is set up before the user is read, so the flags get their defaults even if the
     * user lookup fails.
     */
    private void initFirebase() {
        auth = FirebaseAuth.getInstance();
        setupRemoteConfig();
        refreshUser();
    }

    private void setupRemoteConfig() {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);

        // значения Remote Config по умолчанию
        Map<String,Object> defaultMap = new HashMap<>();
        defaultMap.put("temporary_ad_blocking", false);
        defaultMap.put("enable_play_save_records", true);
        remoteConfig.setDefaults(defaultMap);
        fetchRemoteConfig();
    }


    private void fetchRemoteConfig() {
        // In seconds: values fetched within the last hour are served from cache.
        long cacheExpiration = 3600;
        // Expiration is 3600 by default and 0 in developer mode.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) { cacheExpiration = 0; }
        // Both outcomes call readRemoteConfig, so on failure the flags still take the defaults or
        // the last activated values.
        remoteConfig.fetch(cacheExpiration).addOnSuccessListener(ac -> {
                    remoteConfig.activateFetched();
                    readRemoteConfig();
                }).addOnFailureListener(e -> {
                    Log.w(TAG, "Error fetching config", e);
                    readRemoteConfig();
                });

    }

    private void readRemoteConfig()    {
        temporaryAdBlocking = remoteConfig.getBoolean("temporary_ad_blocking");
        Log.d(TAG, "mTemporaryAdBlockingValue is: " + temporaryAdBlocking);

        playSaveRecords = remoteConfig.getBoolean("enable_play_save_records");
        Log.d(TAG, "mEnablePlaySaveRecordsValue is: " + playSaveRecords);
    }

    /**
     * Child events then go to handleChildEvent. Firebase also reports each existing child as added
     * on attach, which handleChildEvent absorbs because it compares the whole list.
     */
    final void attachFavoritesListener() {
       database.child(favoritesPath).addChildEventListener(childListener);   // Получение данных о каждом следующем изменении в отдельности
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    private void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Returns false when no instance exists; refreshing works as in isPlaySaveRecordsEnabled.
     */
    public static boolean isTemporaryAdBlocked(boolean refreshData) {
        if (CloudSync.instance == null)   return false;
        if (refreshData) instance.fetchRemoteConfig();
        return CloudSync.instance.temporaryAdBlocking;
    }

}
