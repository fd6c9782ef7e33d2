// Plain stand-in for the Play Games sign-in service's ConnectionResult (there is no Play Games
// service here). A result has a resolution when it carries a PendingIntent.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    private final PendingIntent resolution;

    /**
     * Drops errorCode, which the real class keeps for getErrorCode.
     */
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution())
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
