// Plain stand-in for the ad service (Google Mobile Ads), which is not rebuilt here: no ad is ever loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(InterstitialAd ad) {
	}
}
