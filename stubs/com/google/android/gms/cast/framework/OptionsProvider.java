// Stand-in for com.google.android.gms.cast.framework.OptionsProvider (play-services-cast-framework,
// not served): the app class, named in the manifest, that supplies the Cast options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
