// Stand-in for lib.app.base.BaseApplication, the app maker's own base library (not served):
// the Application class that RadioApplication extends.
package lib.app.base;

import android.app.Application;

/**
 * Adds nothing to Application.
 */
public class BaseApplication extends Application {
}
