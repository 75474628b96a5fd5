/*
 * Stand-in for the Google Mobile Ads library, an ad service that is not rebuilt here: it lets the
 * game's code run and loads no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
