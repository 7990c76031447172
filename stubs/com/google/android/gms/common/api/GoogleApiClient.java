// Stand-in for com.google.android.gms.common.api.GoogleApiClient and its Builder (play-services-base
// is not on the build): holds the options of each added API for the calls made through the client.
// No Play services process is reached here, so the auto-managed connection has nothing that can fail
// and the OnConnectionFailedListener is kept but not called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> options;
    private final OnConnectionFailedListener failedListener;

    GoogleApiClient(Context context, Map<Api<?>, Object> options, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.options = options;
        this.failedListener = failedListener;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity is ignored here, while Play services connects and disconnects an
            // auto-managed client with that activity's start and stop.
            this.failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options, failedListener);
        }
    }
}
