/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had
 * here: the listener of an ad's events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
