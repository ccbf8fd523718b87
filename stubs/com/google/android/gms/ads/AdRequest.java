// Stand-in for AdMob's ad request (the ads SDK is not rebuilt here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
