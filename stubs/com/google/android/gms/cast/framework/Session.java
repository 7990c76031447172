// Stand-in for com.google.android.gms.cast.framework.Session (play-services-cast-framework, not
// served): a session with a receiver device; connected from its start until it ends.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String sessionId;
    boolean connected = true;

    protected Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final boolean isConnected() {
        return connected;
    }
}
