// Stand-in for com.google.android.gms.cast.CastDevice (play-services-cast, not served): a Cast
// receiver device and its user-visible name.
package com.google.android.gms.cast;

public class CastDevice {

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
