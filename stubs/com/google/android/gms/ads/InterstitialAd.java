/*
 * Stand-in for the Google Mobile Ads library, an ad service that is not rebuilt here: it lets the
 * game's code run and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/** No ad is ever loaded. */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
