/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had
 * here: a banner view that shows no ad content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private final AdLoader mLoader;

	public AdView(Context context) {
		super(context);
		mLoader = new AdLoader(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		mLoader.mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoader.load();
	}
}
