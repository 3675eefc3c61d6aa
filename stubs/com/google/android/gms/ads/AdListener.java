// Stand-in for the ads SDK's AdListener: no ad network here, so no ad ever opens or closes.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}
}
