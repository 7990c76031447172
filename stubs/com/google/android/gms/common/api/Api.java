// Stand-in for com.google.android.gms.common.api.Api (play-services-base is not on the build):
// the key of an API that GoogleApiClient.Builder.addApi takes together with its options.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
