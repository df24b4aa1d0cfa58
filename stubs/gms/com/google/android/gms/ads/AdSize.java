// Stand-in for Google Play services' ad size (the ad service can't be had here).
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no size, unlike the real 320×50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
