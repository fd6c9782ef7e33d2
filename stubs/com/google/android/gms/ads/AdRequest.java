// Plain stand-in for the ad service (Google Mobile Ads), which is not rebuilt here: no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
