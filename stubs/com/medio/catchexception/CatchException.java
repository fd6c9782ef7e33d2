// Stands in for the outside com.medio.catchexception library: logs through android.util.Log.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
	private static final String TAG = "CatchException";

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
