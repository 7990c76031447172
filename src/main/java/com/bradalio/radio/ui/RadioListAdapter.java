/*
 * Feeds the station list's RecyclerView from a mixed list. MediaItem entries become media rows
 * bound with a play state. In ad mode, any other entry is taken to be a ViewGroup holding an ad,
 * and that view is moved into an ad row. Until the application reports the list ready, only one
 * row is shown unless ad mode is on. Media rows created outside ad mode register a
 * LayoutHeightListener, which reports a single row height through the HeightCallback, guarded by
 * heightReported. setItems stores the caller's list reference as is.
 */
package com.bradalio.radio.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.CategoryPath;

import java.util.Iterator;
import java.util.List;

public class RadioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> items;
    StationListFragment fragment;
    FragmentActivity activity;
    private boolean adMode;
    HeightCallback heightCallback;
    /**
     * Set by LayoutHeightListener after the first report; nothing in this adapter resets it, so
     * only one height is delivered per adapter.
     */
    boolean heightReported;

    RadioListAdapter(StationListFragment radioListFragment) {
        this.fragment = radioListFragment;
        this.activity = radioListFragment.getActivity();
    }

    interface HeightCallback {
        void onHeightMeasured(int height);
    }

    public List<Object> getItems() {
        return items;
    }

    public void setHeightCallback(HeightCallback heightCallback) {
        this.heightCallback = heightCallback;
    }

    /**
     * Compares each MediaItem's media id, reduced by CategoryPath.getPayload, with mediaId and
     * removes only the first match; entries of other types are skipped and no change notification
     * is sent.
     */
    public void removeItemByMediaId(String mediaId){
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if(item instanceof MediaItem) {
                if (CategoryPath.getPayload(((MediaItem) item).getMediaId()).equals(mediaId)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void setItems(List<Object> items) {
        setItemsAndNotify(items, true);
    }

    /**
     * With bNotify false the list is swapped but the RecyclerView is not told of the change.
     */
    public void setItemsAndNotify(List<Object> items, boolean bNotify) {
        this.items = items;
        if(bNotify) {
            notifyDataSetChanged();
        }
    }

    void setAdMode(boolean bAdMode) {
        this.adMode = bAdMode;
    }

    Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows; otherwise all rows when the list is ready or in ad
        // mode, else 1. For example, 20 items with ad mode off and isListReady false give one row.
        return items != null && items.size() > 0 ?
                RadioApplication.isListReady() || adMode ? items.size() : 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a media row and type 1 an ad container row; outside ad mode every position is
        // type 0.
        if (!adMode) {
            return 0;
        } else {
            // Change content depending on position in the rows
            if (items.get(position) instanceof MediaItem) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0: {
                final MediaItem item = (MediaItem) items.get(position);
                // item state for the holder: 1 playable, 2 current but not playing, 3 playing
                int state = 0;
                // Items that are not playable keep state 0.
                if (item.isPlayable()) {
                    MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);

                    if (controller != null) {

                        try {
                            // With no metadata nothing is current, so a playable item gets state
                            // 1.
                            if(controller.getMetadata() != null) {
                                String currentPlaying = controller.getMetadata()
                                        .getDescription().getMediaId();
                                String mediaId = CategoryPath.getPayload(item.getDescription().getMediaId());
                                // The item's id is reduced to its payload before being compared
                                // with the controller's current media id.
                                if (currentPlaying == null || !currentPlaying
                                        .equals(mediaId)) {
                                    state = 1;
                                } else {
                                    PlaybackStateCompat pstate = controller.getPlaybackState();
                                    // A current item whose state is null or ERROR stays at 0;
                                    // PLAYING gives 3 and any other state, such as PAUSED or
                                    // BUFFERING, gives 2.
                                    if (pstate != null &&
                                            pstate.getState() !=
                                                    PlaybackStateCompat.STATE_ERROR) {
                                        state = pstate.getState() ==
                                                PlaybackStateCompat.STATE_PLAYING ?
                                                3 :
                                                2;
                                    }
                                }
                            } else {
                                state = 1;
                            }
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        state = 1;
                    }
                }
                ((MediaItemViewHolder) holder).bind(activity.getApplicationContext(), item.getDescription(), state);
            }
            break;

            case 1: {
                ContainerViewHolder admobViewHolder = (ContainerViewHolder) holder;
                ViewGroup view = (ViewGroup) items.get(position);
                ViewGroup rowView = (ViewGroup) admobViewHolder.itemView;

                // A recycled holder may still hold the ad view of an earlier position; it is
                // removed first so the row holds one ad at a time.
                if (admobViewHolder.container != null) {
                    rowView.removeView(admobViewHolder.container);
                }

                // if ads widget on prev position - then remove it to set on current position
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }

                rowView.addView(view);
                admobViewHolder.container = view;
                admobViewHolder.imageView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        View itemView;

        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_list_item, parent, false);
            final MediaItemViewHolder holder = new MediaItemViewHolder(itemView);
            holder.setCallback(fragment);

            result = holder;
            // Only rows created outside ad mode measure their height, so rows created in ad mode
            // never call the HeightCallback.
            if (!adMode) {
                itemView = holder.itemView;
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this, itemView));
            }

        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_expess_ad_container, parent, false);
            if(fragment.adProvider == StationListFragment.AdProvider.ADMOB) {
                result = new ContainerViewHolder<>(itemView);
            } else {
                result = new ContainerViewHolder<>(itemView);
            }
        }
        return result;
    }

    /**
     * Row for a type 1 entry; container tracks the ad view currently placed in the row so it can
     * be taken out on the next bind.
     */
    private class ContainerViewHolder<T extends ViewGroup> extends RecyclerView.ViewHolder {
        T container = null;
        ImageView imageView;

        ContainerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewNoADS);
        }
    }
}
