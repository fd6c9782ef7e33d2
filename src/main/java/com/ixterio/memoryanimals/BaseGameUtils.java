/*
 * Static helpers both screens call when a Google Play services sign-in fails.
 * resolveConnectionFailure hands the failure to its resolution or falls back to a plain alert, and
 * showActivityResultError alerts after a failed resolution comes back.
 */
package com.ixterio.memoryanimals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in failure handling shared by both screens.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution (its answer comes back through requestCode) and says true.
     * Without a resolution the message is shown and the answer is false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // the resolution is gone: try to connect again
                client.connect();
                // false tells the caller that no resolution activity is running.
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Tells the player why a sign-in result failed.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        // requestCode and actResp are not read; only the message resource is shown.
        showAlert(activity, activity.getString(errorDescription));
    }

    static void showAlert(Activity activity, String message) {
        // The single OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
}
