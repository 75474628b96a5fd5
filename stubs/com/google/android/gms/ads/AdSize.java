/*
 * Stand-in for the Google Mobile Ads library, an ad service that is not rebuilt here: it lets the
 * game's code run and loads no ad.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
