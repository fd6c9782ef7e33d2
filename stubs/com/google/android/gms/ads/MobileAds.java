// Plain stand-in for the ad service (Google Mobile Ads), which is not rebuilt here: no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * Empty here, where the real initialize starts the Mobile Ads SDK.
	 */
	public static void initialize(Context context) {
	}
}
