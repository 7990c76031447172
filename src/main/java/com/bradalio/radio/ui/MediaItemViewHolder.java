/*
 * Binds one station row of a RecyclerView list. The constructor looks up the row's views once and
 * sets the click listener, and bind() refills them each time the adapter reuses the holder for a
 * new description and play state. The logo comes from the description's bitmap if it has one,
 * otherwise Picasso loads it from the icon URI, otherwise the row shows a stub image. The record
 * icon is shown only when the MusicProvider reports an active recording for the station's URL. The
 * holder takes that provider from the app component when it is built and holds it weakly.
 */
package com.bradalio.radio.ui;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.util.CategoryPath;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

/**
 * One row of the station list: logo, title, subtitle, play state (RadioListAdapter's states 0-3)
 * and the record icon while the station is being recorded.
 */
public class MediaItemViewHolder extends RecyclerView.ViewHolder {

    static final int STATE_NONE = 0;
    static final int STATE_PLAYABLE = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_PLAYING = 3;

    /**
     * Starts as an empty weak reference, so get() returns null until setCallback() runs. The
     * holder never keeps the fragment alive.
     */
    WeakReference<StationListFragment> callbackRef = new WeakReference<>(null);
    WeakReference<MusicProvider> sourceRef;
    MediaDescriptionCompat mediaDescription;

    final TextView titleView;
    final TextView descriptionView;
    final ImageView logoView;
    final ImageView stateView;
    final ImageView recordIcon;

    MediaItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        logoView = (ImageView) itemView.findViewById(R.id.station_logo);
        stateView = (ImageView) itemView.findViewById(R.id.play_eq);
        recordIcon = (ImageView) itemView.findViewById(R.id.record_icon);
        // Weak, so the holder does not keep the provider alive. If the provider has been
        // collected, bind() leaves the record icon hidden.
        sourceRef = new WeakReference<>(RadioApplication.getAppComponent().getMusicProvider());
        // One listener is made per holder, and it receives the holder itself. Because holders are
        // reused, the row it acts for is whatever the last bind() stored.
        itemView.setOnClickListener(new StationClickListener(this));
    }

    void setCallback(StationListFragment fragment) {
        callbackRef = new WeakReference<>(fragment);
    }

    void bind(Context context, MediaDescriptionCompat description, int state) {
        // Stored on the holder so the row's current description outlives this call.
        mediaDescription = description;
        titleView.setText(description.getTitle());
        descriptionView.setText(description.getSubtitle());

        // An inline bitmap needs no loading, so it is checked first. While Picasso fetches from
        // the URI, the placeholder shows the stub, and the stub is also the fallback when there is
        // neither a bitmap nor a URI.
        if (description.getIconBitmap() != null) {
            logoView.setImageBitmap(description.getIconBitmap());
        } else if (description.getIconUri() != null) {
            Picasso.with(context).load(description.getIconUri())
                    .placeholder(R.drawable.stub_image_station).into(logoView);
        } else {
            logoView.setImageResource(R.drawable.stub_image_station);
        }

        // Any value other than 1 to 3, including STATE_NONE, clears the spoken description and
        // hides the indicator. For example, state 0 gives a row with no icon.
        switch (state) {
            case STATE_PLAYABLE:
                stateView.setImageResource(R.drawable.play_2);
                stateView.setContentDescription(context.getString(R.string.state_playable));
                stateView.setVisibility(View.VISIBLE);
                break;
            case STATE_PAUSED:
                stateView.setImageResource(R.drawable.ic_row_paused);
                stateView.setContentDescription(context.getString(R.string.state_paused));
                stateView.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYING:
                stateView.setImageResource(R.drawable.ic_row_playing);
                stateView.setContentDescription(context.getString(R.string.state_playing));
                stateView.setVisibility(View.VISIBLE);
                break;
            default:
                stateView.setContentDescription(null);
                stateView.setVisibility(View.GONE);
        }

        // The icon defaults to hidden. A missing provider, media id, station or URL all leave
        // recording false. The media id goes through CategoryPath.getPayload before the station
        // lookup.
        boolean recording = false;
        MusicProvider source = sourceRef.get();
        if (source != null && description.getMediaId() != null) {
            Station station = source.getTrackInfo(CategoryPath.getPayload(description.getMediaId()));
            recording = station != null && station.getUrl() != null && source.isActiveRecord(station.getUrl());
        }
        recordIcon.setVisibility(recording ? View.VISIBLE : View.GONE);
    }
}
