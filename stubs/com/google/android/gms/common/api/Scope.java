// Plain stand-in for the Play Games sign-in service's Scope (there is no Play Games service here):
// it only names a scope for GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
