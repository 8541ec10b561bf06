/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had
 * here: a full-screen ad with no ad content, closed by its viewer as soon as it is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final AdLoader mLoader;

	public InterstitialAd(Context context) {
		mLoader = new AdLoader(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mLoader.mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoader.load();
	}

	public boolean isLoaded() {
		return mLoader.mLoaded;
	}

	/**
	 * Opens a loaded ad, which is then used up; the viewer's close follows on the main thread.
	 */
	public void show() {
		if (!mLoader.mLoaded) {
			return;
		}
		mLoader.mLoaded = false;
		final AdListener listener = mLoader.mListener;
		listener.onAdOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
