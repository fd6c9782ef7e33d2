// Plain stand-in for the ad service (Google Mobile Ads), which is not rebuilt here: no ad is ever loaded.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
	/** No ad service answers here, so the callback is never called. */
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
	}

	/**
	 * Shows nothing, where the real ad fills the screen.
	 */
	public void show(Activity activity) {
	}
}
