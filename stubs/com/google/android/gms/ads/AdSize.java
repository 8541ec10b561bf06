/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had
 * here: the banner sizes.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize WIDE_SKYSCRAPER = new AdSize();

	private AdSize() {
	}
}
