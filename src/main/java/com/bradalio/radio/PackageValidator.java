/*
 * Decides whether a calling package and uid may use the media browser service. Calls from this
 * app's own uid or the system uid pass at once. Any other caller must name a package on the fixed
 * list, and that package must also be one the package manager reports for the calling uid.
 */
package com.bradalio.radio;

import android.content.Context;
import android.os.Process;

import com.bradalio.radio.util.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Decides which media browser clients may browse the catalogue: this app, the system, and the
 * known media clients (Android Auto, Wear, the Google app) when the package really is the caller.
 */
public class PackageValidator {

    private static final String TAG = Logger.makeLogTag(PackageValidator.class);

    private static final List<String> KNOWN_CLIENTS = Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.wearable.app",
            "com.google.android.googlequicksearchbox",
            "com.google.android.music",
            "com.android.bluetooth",
            "com.android.systemui");

    private final Context context;

    public PackageValidator(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        // The package name comes from the caller, so checking it against the uid's own packages
        // rejects a name the uid does not hold. A null array for an unknown uid also leads to
        // rejection.
        String[] packages = this.context.getPackageManager().getPackagesForUid(callingUid);
        if (KNOWN_CLIENTS.contains(callingPackage) && packages != null
                && Arrays.asList(packages).contains(callingPackage)) {
            return true;
        }
        Logger.w(TAG, "Caller not allowed: ", callingPackage, " uid ", callingUid);
        return false;
    }
}
