/*
 * Keeps a process-wide registry of every shadowed MediaSession and MediaController, so that a
 * controller built on a session token can be matched to its session. Session intercepts
 * setMetadata and setExtras, stores the values, calls the real framework methods directly and
 * pushes the values to every controller on the same token. Controller seeds itself from the
 * session's stored values when it is built after them. Transport and the media-button path find
 * the session by token and call its dispatch methods, with caller() as the sender, so commands
 * reach the session's callback. Both lists are emptied only in Session.reset.
 */
package com.bradalio.radio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's part of media sessions, which Robolectric leaves out (on a device system_server's
 * media session service does it): a MediaController on a session's token gets the session's metadata
 * and extras and hears their changes, and its transport controls and media buttons reach the
 * session's callback. Use with @Config(shadows = {SystemMediaSessions.Session.class,
 * SystemMediaSessions.Controller.class, SystemMediaSessions.Transport.class}).
 */
public final class SystemMediaSessions {

    /**
     * Sessions in creation order; sessionFor returns the first whose token equals the given one,
     * or null when none does.
     */
    private static final List<Session> sessions = new ArrayList<>();
    private static final List<Controller> controllers = new ArrayList<>();

    private SystemMediaSessions() {
    }

    private static Session sessionFor(MediaSession.Token token) {
        for (Session s : sessions) {
            if (s.real.getSessionToken().equals(token)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Every dispatched command appears to come from the app's own package, pid and uid.
     */
    private static MediaSessionManager.RemoteUserInfo caller() {
        return new MediaSessionManager.RemoteUserInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), Process.myUid());
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setExtras(Bundle extras);

        void dispatchPlay(MediaSessionManager.RemoteUserInfo caller);

        void dispatchPlayFromMediaId(MediaSessionManager.RemoteUserInfo caller, String mediaId, Bundle extras);

        void dispatchPause(MediaSessionManager.RemoteUserInfo caller);

        void dispatchStop(MediaSessionManager.RemoteUserInfo caller);

        void dispatchNext(MediaSessionManager.RemoteUserInfo caller);

        void dispatchPrevious(MediaSessionManager.RemoteUserInfo caller);

        void dispatchSeekTo(MediaSessionManager.RemoteUserInfo caller, long pos);

        void dispatchSkipToItem(MediaSessionManager.RemoteUserInfo caller, long id);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent intent);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession real;
        MediaMetadata metadata;
        Bundle extras;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            // Registered after the real constructor has run, so the session's token is available
            // to later lookups.
            sessions.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            // A call to real.setMetadata here would enter this shadow method again without end, so
            // the direct reflector call is used instead.
            reflector(SessionReflector.class, real).setMetadata(metadata);
            for (Controller c : controllersOf(real.getSessionToken())) {
                c.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            this.extras = extras;
            reflector(SessionReflector.class, real).setExtras(extras);
            for (Controller c : controllersOf(real.getSessionToken())) {
                // The shadow's copy serves getExtras, while the posted MSG_UPDATE_EXTRAS message
                // makes callbacks registered on the controller see the change; both the message
                // constant and postMessage are reached by reflection because they are not public.
                c.setExtras(extras);
                int what = ReflectionHelpers.getStaticField(MediaController.class, "MSG_UPDATE_EXTRAS");
                ReflectionHelpers.callInstanceMethod(MediaController.class, c.real, "postMessage",
                        ReflectionHelpers.ClassParameter.from(int.class, what),
                        ReflectionHelpers.ClassParameter.from(Object.class, extras),
                        ReflectionHelpers.ClassParameter.from(Bundle.class, null));
            }
        }

        SessionReflector dispatch() {
            return reflector(SessionReflector.class, real);
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            sessions.clear();
            controllers.clear();
        }
    }

    /**
     * Returns a new list, empty when no controller uses the token.
     */
    private static List<Controller> controllersOf(MediaSession.Token token) {
        List<Controller> out = new ArrayList<>();
        for (Controller c : controllers) {
            if (token.equals(c.real.getSessionToken())) {
                out.add(c);
            }
        }
        return out;
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(this);
            // A controller built after the session, such as the one the test makes in setUp, would
            // otherwise see no metadata or extras until the next change; when no session matches,
            // nothing is seeded.
            Session session = sessionFor(token);
            if (session != null) {
                setMetadata(session.metadata);
                setExtras(session.extras);
            }
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, as a media-button
            // receiver would deliver it, and the event is always reported as handled.
            sessionFor(real.getSessionToken()).dispatch().dispatchMediaButton(caller(),
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject
        MediaController.TransportControls real;

        private SessionReflector session() {
            // TransportControls is an inner class of MediaController; this field holds its
            // enclosing controller, whose token locates the session.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            return sessionFor(controller.getSessionToken()).dispatch();
        }

        /**
         * Each transport method below replaces the real cross-process call with the matching
         * dispatch on the session, using caller() as the sender.
         */
        @Implementation
        protected void play() {
            session().dispatchPlay(caller());
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            session().dispatchPlayFromMediaId(caller(), mediaId, extras);
        }

        @Implementation
        protected void pause() {
            session().dispatchPause(caller());
        }

        @Implementation
        protected void stop() {
            session().dispatchStop(caller());
        }

        @Implementation
        protected void skipToNext() {
            session().dispatchNext(caller());
        }

        @Implementation
        protected void skipToPrevious() {
            session().dispatchPrevious(caller());
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            session().dispatchSkipToItem(caller(), id);
        }

        @Implementation
        protected void seekTo(long pos) {
            session().dispatchSeekTo(caller(), pos);
        }
    }
}
