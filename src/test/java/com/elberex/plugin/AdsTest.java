/*
 * AdsAdmob is set up from a developer-info map, and each test checks the banner and interstitial
 * load and show events it sends to Unity as "AdsManager" messages. configure() returns the banner
 * by scanning the views added to the window manager. The network state has to be set before
 * configure(), because the loads start during configuration.
 */
package com.elberex.plugin;

import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.online;
import static com.elberex.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Every result message starts with this prefix, followed by "code;text)".
	 */
	private static final String RESULT = "AdsManager.OnAdsResult(com.elberex.plugin.AdsAdmob;";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AdsAdmob ads = new AdsAdmob(activity);

	/**
	 * Arguments alternate key and value. An odd count makes pairs[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static HashMap<String, String> info(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Returns the first AdView found in the window manager, or null if configuration added none.
	 */
	private View configure(String size) {
		ads.configDeveloperInfo(info("AdmobBannerAdUnitID", "banner", "AdmobInterstitialAdUnitID", "interstitial",
				"AdmobBannerAdSize", size, "AdmobBannerAdsPosition", "" + AdsWrapper.POS_BOTTOM));
		idle();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof AdView) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void configLoadsHiddenBannerAndInterstitial() {
		online(true);
		View banner = configure("1");
		// The banner is added hidden, at the bottom. Two load successes follow, one for the banner
		// and one for the interstitial.
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		String loaded = RESULT + "0;Ads request received success!)";
		assertEquals(Arrays.asList(loaded, loaded), sent());

		ads.showAds(info("AdsType", "1"));
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Hiding type 2 leaves the banner visible. Only type 1 hides it again.
		ads.hideAds(info("AdsType", "2"));
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		ads.hideAds(info("AdsType", "1"));
		idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void sizeThatIsNotANumberLoadsNothing() {
		// A size that is not a number yields no banner and no messages at all, so the interstitial
		// is not requested either.
		assertEquals(null, configure("big"));
		assertEquals(Collections.emptyList(), sent());
	}

	@Test
	public void interstitialShowsThenIsRequestedAgain() {
		online(true);
		configure("2");
		ads.showAds();
		idle();
		// subList(2, 6) skips the two load messages from configure(). After show and dismiss, the
		// reward message comes first and then a fresh load success.
		assertEquals(Arrays.asList(RESULT + "1;Ads view shown!)", RESULT + "2;Ads view dismissed!)",
				"AdsManager.WatchADOK(Admob)", RESULT + "0;Ads request received success!)"), sent().subList(2, 6));
	}

	@Test
	public void offlineLoadsFailOnceEach() {
		online(false);
		configure("1");
		idle();
		String failed = RESULT + "5;ERROR_CODE_NETWORK_ERROR)";
		// Offline, each of the two loads fails exactly once, with code 5.
		assertEquals(Arrays.asList(failed, failed), sent());
	}

	@Test
	public void wrapperKeepsPointsAndReports() {
		// Points recorded for an ads object are read back, and remove() resets them to 0.
		AdsWrapper.recordPoints(activity, 30, ads);
		assertEquals(30, AdsWrapper.getPoints(activity, ads));
		AdsWrapper.remove(activity, ads);
		assertEquals(0, AdsWrapper.getPoints(activity, ads));
		AdsWrapper.onPlayerGetPoints(ads, 0, 30);
		AdsWrapper.onRequestAdsContentResult(true);
		assertEquals(Arrays.asList("AdsManager.OnPlayerGetPointsResult(AdsAdmob;0;30)",
				"AdsManager.OnRequestAdsContentResult(true)"), sent());
	}
}
