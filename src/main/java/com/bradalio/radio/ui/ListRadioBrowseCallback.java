/*
 * Subscription callback that builds a ListRadioActivity's station list from media browser
 * children. For local records it first sorts the children by recording start, then fills the
 * activity's adapter, hides the progress indicator and refreshes the view. Any failure goes to the
 * same user-visible error check as a subscription error.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;

import java.util.Collections;
import java.util.List;

class ListRadioBrowseCallback extends MediaBrowserCompat.SubscriptionCallback {

    final ListRadioActivity activity;

    ListRadioBrowseCallback(ListRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String id) {
        Logger.error(ListRadioActivity.TAG, "browse fragment subscription onError, id=" + id);
        activity.checkForUserVisibleErrors(true);
    }

    @Override
    public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
        try {
            Logger.debug(ListRadioActivity.TAG, "fragment onChildrenLoaded, parentId=" + id +
                    "  count=" + children.size());

            if (activity.musicProvider.getSourceType() == MusicProvider.SourceType.LocalRecords) {
                // Each item's media id is cut down to its payload with CategoryPath and looked up
                // in the provider, and the Stations' record starts are compared, giving ascending
                // record start order.
                Collections.sort(children, (MediaBrowserCompat.MediaItem item1, MediaBrowserCompat.MediaItem item2) -> {
                    try {
                        String mediaId1 = CategoryPath.getPayload(item1.getMediaId());
                        String mediaId2 = CategoryPath.getPayload(item2.getMediaId());
                        Station s1 = activity.musicProvider.getTrackInfo(mediaId1);
                        Station s2 = activity.musicProvider.getTrackInfo(mediaId2);
                        return s1.getRecordStart().compareTo(s2.getRecordStart());
                    } catch (Exception ex) {
                    }
                    // If a lookup, a null station or the compare throws, the pair counts as equal;
                    // Collections.sort is stable, so such items keep their relative order.
                    return 0;
                });
            }

            activity.fillBrowserAdapter(children);
            activity.showProgress(false);
            activity.refreshView(true, -1);
        } catch (Throwable t) {
            Logger.error(ListRadioActivity.TAG, "Error on childrenloaded", t);
            // The list shows the error instead of loading on.
            onError(id);
        }
    }
}
