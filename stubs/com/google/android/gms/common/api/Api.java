// Plain stand-in for the Play Games sign-in service's Api (there is no Play Games service here):
// it only names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
