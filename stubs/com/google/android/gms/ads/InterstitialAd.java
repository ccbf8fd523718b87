// Stand-in for AdMob's full-screen ad (the ads SDK is not rebuilt here, and there is no network): a
// load completes on the main looper's next turn, and a shown ad is closed by the player at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Every load succeeds on the next turn. AdMob's interstitial throws when no ad unit id is set,
	 * and its loads can fail.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				loaded = true;
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			handler.post(new Runnable() {
				public void run() {
					adListener.onAdClosed();
				}
			});
		}
	}
}
