// Stand-in for lib.play.services.check.util.PlayServicesChecker, the app maker's library (not served):
// tells whether Google Play services (package com.google.android.gms) is installed on the device.
package lib.play.services.check.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Any installed version counts as available, and none gives false.
 */
public class PlayServicesChecker {

    public boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
