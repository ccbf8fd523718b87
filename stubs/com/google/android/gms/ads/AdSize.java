// Stand-in for AdMob's ad size (the ads SDK is not rebuilt here): the smart banner is the full width
// by 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

	/**
	 * Fixed at 50 dp; AdMob's smart banner takes 32, 50 or 90 dp by screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}
}
