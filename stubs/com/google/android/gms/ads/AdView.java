// Stand-in for AdMob's banner (the ads SDK is not rebuilt here, and there is no network): a plain
// coloured strip, the full width by its AdSize's height, that is loaded on the main looper's next turn.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x42, 0x85, 0xf4));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Always reports a load and never a failure, and ignores the unit id. AdMob's banner throws if
	 * no unit id or size is set.
	 */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), adSize.getHeightInPixels(getContext()));
	}
}
