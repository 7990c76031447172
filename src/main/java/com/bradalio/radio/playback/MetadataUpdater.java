/*
 * Holds the playing queue and the index of its current item, and feeds both to a
 * MetadataUpdateListener. setQueueFromMusic rebuilds the queue from the provider's last track
 * list, reports it through onQueueChanged, then publishes metadata. skipQueuePosition and
 * setCurrentQueueItem only move currentIndex; updateMetadata has to be called afterwards to
 * publish the new item. updateMetadata sends the current station's metadata at once and sends it
 * again after ArtworkLoader delivers missing art, but only if that station is still current.
 */
package com.bradalio.radio.playback;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bradalio.radio.ArtworkLoader;
import com.bradalio.radio.R;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the playing queue and its current item, and publishes the current station's metadata.
 * Queue item media ids are CategoryPath keys "__BY_GENRE__/Genre|stationId".
 */
public class MetadataUpdater {

    private static final String TAG = Logger.makeLogTag(MetadataUpdater.class);

    private final MusicProvider musicProvider;
    private final Resources resources;
    private final MetadataUpdateListener listener;
    private List<MediaSessionCompat.QueueItem> playingQueue = new ArrayList<>();
    /**
     * May point outside the queue, for example index 0 on an empty queue; getCurrentMusic guards
     * against this by returning null.
     */
    private int currentIndex;

    public MetadataUpdater(MusicProvider musicProvider, Resources resources,
                           MetadataUpdateListener listener) {
        this.musicProvider = musicProvider;
        this.resources = resources;
        this.listener = listener;
    }

    private static String payload(String mediaId) {
        // A category-only id has no payload, so the whole id serves as the station id.
        return CategoryPath.isCategoryOnly(mediaId) ? mediaId : CategoryPath.getPayload(mediaId);
    }

    /**
     * The queue is the list last browsed (MusicProvider.getTracks); a station not in it is queued
     * alone.
     */
    public void setQueueFromMusic(String mediaId) {
        String stationId = payload(mediaId);
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int index = -1;
        // Iterates a copy of the provider's list. Queue ids are positions: for tracks [a, b, c]
        // and station b, the queue ids are 0, 1, 2 and index is 1. With duplicate ids, the last
        // match wins.
        for (MediaMetadataCompat track : new ArrayList<>(musicProvider.getTracks())) {
            if (stationId.equals(track.getDescription().getMediaId())) {
                index = queue.size();
            }
            queue.add(toQueueItem(track, queue.size()));
        }
        // With no match, the browsed list is dropped. If the provider doesn't know the station
        // either, the queue stays empty while index is 0, so updateMetadata reports
        // onMetadataRetrieveError.
        if (index < 0) {
            queue.clear();
            MediaMetadataCompat track = musicProvider.getTrackWithArt(stationId);
            if (track != null) {
                queue.add(toQueueItem(track, 0));
            }
            index = 0;
        }
        playingQueue = queue;
        currentIndex = index;
        // The subcategory of the id becomes the queue title. A category-only id, or one without a
        // subcategory, gets the app name.
        String title = CategoryPath.isCategoryOnly(mediaId) ? null : CategoryPath.getSubcategory(mediaId);
        listener.onQueueChanged(title != null ? title : resources.getString(R.string.app_name), queue);
        updateMetadata();
    }

    private static MediaSessionCompat.QueueItem toQueueItem(MediaMetadataCompat track, long id) {
        // The plain station id is replaced by a key built from the station id, "__BY_GENRE__" and
        // the track's genre, so that payload() can later recover the station id from the queue
        // item.
        String key = CategoryPath.buildKey(track.getDescription().getMediaId(), "__BY_GENRE__",
                track.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        MediaMetadataCompat keyed = new MediaMetadataCompat.Builder(track)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, key).build();
        return new MediaSessionCompat.QueueItem(keyed.getDescription(), id);
    }

    public MediaSessionCompat.QueueItem getCurrentMusic() {
        if (currentIndex < 0 || currentIndex >= playingQueue.size()) {
            return null;
        }
        return playingQueue.get(currentIndex);
    }

    /** Moves through the queue, wrapping at its end; false when the queue is empty. */
    public boolean skipQueuePosition(int amount) {
        if (playingQueue.isEmpty()) {
            return false;
        }
        int index = currentIndex + amount;
        // Moving forward wraps by modulo, and any negative sum jumps to the last item. Size 3:
        // index 2 + 1 gives 0, 0 − 1 gives 2, and 0 − 5 also gives 2.
        currentIndex = index < 0 ? playingQueue.size() - 1 : index % playingQueue.size();
        return true;
    }

    public void setCurrentQueueItem(long queueId) {
        // An unknown queueId leaves the index unchanged and calls no listener.
        for (int i = 0; i < playingQueue.size(); i++) {
            if (playingQueue.get(i).getQueueId() == queueId) {
                currentIndex = i;
                listener.onCurrentQueueIndexUpdated(currentIndex);
                return;
            }
        }
    }

    /**
     * Publishes the current station's metadata, and again once its art is loaded.
     */
    public void updateMetadata() {
        MediaSessionCompat.QueueItem currentMusic = getCurrentMusic();
        // No current item, or a station the provider can't return, leads to
        // onMetadataRetrieveError instead of metadata.
        final String stationId = currentMusic == null ? null
                : payload(currentMusic.getDescription().getMediaId());
        MediaMetadataCompat metadata = stationId == null ? null : musicProvider.getTrackWithArt(stationId);
        if (metadata == null) {
            listener.onMetadataRetrieveError();
            return;
        }
        listener.onMetadataChanged(metadata);

        // Art is fetched only when the bitmap is missing and a URI exists, so a track that already
        // has art is published once.
        if (metadata.getDescription().getIconBitmap() == null
                && metadata.getDescription().getIconUri() != null) {
            ArtworkLoader.getInstance().fetch(metadata.getDescription().getIconUri().toString(),
                    new ArtworkLoader.BitmapCallback() {
                        @Override
                        public void onLoaded(String url, Bitmap bitmap, Bitmap icon) {
                            // Art is stored even if the user has moved on. It is republished only
                            // when the current item's station id still matches, so a late fetch
                            // can't overwrite a newer station's metadata.
                            musicProvider.setArtwork(stationId, bitmap, icon);
                            MediaSessionCompat.QueueItem current = getCurrentMusic();
                            if (current != null && stationId.equals(
                                    payload(current.getDescription().getMediaId()))) {
                                listener.onMetadataChanged(musicProvider.getTrackWithArt(stationId));
                            }
                        }
                    });
        }
    }

    public interface MetadataUpdateListener {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onMetadataRetrieveError();

        /** The current queue item changed to the given index. */
        void onCurrentQueueIndexUpdated(int queueIndex);

        void onQueueChanged(String title, List<MediaSessionCompat.QueueItem> newQueue);
    }
}
