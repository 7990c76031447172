// Stand-in for lib.app.base.AppInstaller, the app maker's own base library (not served):
// installs the secondary dex files, handing on to the served android.support.multidex.MultiDex.
package lib.app.base;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Only calls MultiDex.install.
 */
public class AppInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
