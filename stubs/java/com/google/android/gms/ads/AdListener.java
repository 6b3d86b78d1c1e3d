// Stand-in for Google Mobile Ads' AdListener. The stand-in ads never load, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
