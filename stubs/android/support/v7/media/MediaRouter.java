// Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7, not served): one router per
// application that remembers the media session routed to remote devices.
package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaRouter {

    private static MediaRouter instance;

    private final Context context;
    private MediaSessionCompat mediaSession;

    private MediaRouter(Context context) {
        this.context = context;
    }

    /**
     * The library throws IllegalStateException when this is called off the main thread; this stub
     * accepts any thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new MediaRouter(app);
        }
        return instance;
    }

    public void setMediaSessionCompat(MediaSessionCompat session) {
        mediaSession = session;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession == null ? null : mediaSession.getSessionToken();
    }
}
