// Stand-in for the ads SDK's full-screen ad: no ad network here, so an ad never loads
// (isLoaded is always false) and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * The listener is dropped, so its onAdClosed is never called.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public void show() {
	}
}
