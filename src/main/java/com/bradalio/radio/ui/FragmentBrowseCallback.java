/*
 * Subscription callback that passes media browser results for one parent id to a
 * StationListFragment. Loaded children go into the fragment's browser adapter, and subscription
 * errors make the fragment run its user-visible error check.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.bradalio.radio.util.Logger;

import java.util.List;

class FragmentBrowseCallback extends MediaBrowserCompat.SubscriptionCallback {

    final StationListFragment fragment;

    FragmentBrowseCallback(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String id) {
        Logger.error(StationListFragment.logTag, "browse fragment subscription onError, id=" + id);
        fragment.checkForUserVisibleErrors(true);
    }

    @Override
    public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
        // Any throwable is logged and dropped, including one from size() on a null children list,
        // so the fragment gets no error check on this path.
        try {
            Logger.debug(StationListFragment.logTag, "fragment onChildrenLoaded, parentId=" + id +
                    "  count=" + children.size() + ", numerViewPage: " + fragment.pageNumber);

           fragment.fillBrowserAdapter(children);

        } catch (Throwable t) {
            Logger.error(StationListFragment.logTag, "Error on childrenloaded", t);
        }
    }
}
