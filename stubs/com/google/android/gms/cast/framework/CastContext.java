// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework,
// not served): one per application, set up from the OptionsProvider named by the manifest's
// OPTIONS_PROVIDER_CLASS_NAME meta-data; holds the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    /**
     * Any thread may call this; the library's getSharedInstance throws unless it is called on the
     * main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) {
                    throw new IllegalStateException("The fully qualified name of the implementation of "
                            + "OptionsProvider must be provided as a metadata in the AndroidManifest.xml "
                            + "with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).newInstance();
                // Only getCastOptions is called; the library also calls
                // getAdditionalSessionProviders on the provider.
                instance = new CastContext(app, provider.getCastOptions(app));
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }
}
