/*
 * All bodies are empty, so nothing loads or shows, unlike the real SDK, which displays ads.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad, which is an outside ad service: it takes the
 * lifecycle calls the app forwards and shows no ads.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
