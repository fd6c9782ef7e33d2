// Plain stand-in for the Play Games sign-in service's Api (there is no Play Games service here):
// only the type that GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public final class Api {
}
