/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had
 * here: the load that AdView and InterstitialAd share. It fetches no ad content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class AdLoader {
	private final Context mContext;
	AdListener mListener;
	boolean mLoaded;

	AdLoader(Context context) {
		mContext = context;
	}

	/**
	 * Posts the outcome to the main thread, to the listener set by then: loaded where the device
	 * has an available active network, else a network error.
	 */
	void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = ((ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				mLoaded = info != null && info.isAvailable();
				if (mListener == null) {
					return;
				}
				if (mLoaded) {
					mListener.onAdLoaded();
				} else {
					mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}
}
