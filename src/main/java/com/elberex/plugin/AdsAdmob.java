/*
 * Drives AdMob banner and interstitial ads for a Unity game through InterfaceAds.
 * configDeveloperInfo reads the unit IDs, banner size and banner position, then on the main thread
 * builds a banner, which is added to the window but hidden, and an interstitial that starts
 * loading at once. showAds/hideAds with an "AdsType" map toggle the banner; showAds() with no
 * arguments shows the interstitial if it has loaded, or requests another. Ad events pass through
 * AdmobAdsListener to AdsWrapper.onAdsResult, and closing an interstitial also sends a reward
 * message to Unity and preloads the next one. The context, debug flag and adapter are static, so
 * the last constructed instance sets them for all.
 */
package com.elberex.plugin;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdsAdmob implements InterfaceAds{
	
	/**
	 * Size codes read from "AdmobBannerAdSize" and mapped to AdSize in getAdSize.
	 */
	private static final int ADMOB_SIZE_BANNER = 1;
	private static final int ADMOB_SIZE_IABMRect = 2;
	private static final int ADMOB_SIZE_IABBanner = 3;
	private static final int ADMOB_SIZE_IABLeaderboard = 4;
	private static final int ADMOB_SIZE_Skyscraper = 5;
	
	/**
	 * Type codes read from "AdsType"; the map-based show and hide handle only 1 and 2.
	 */
	private static final int ADMOB_TYPE_BANNER = 1;
	private static final int ADMOB_TYPE_FULLSCREEN = 2;
	private static final int ADMOB_TYPE_INTERSTITIAL = 3;
	
	public AdsAdmob(Context context){
		// mContext and mAdapter are static, so a second instance overwrites them, and listener
		// results then carry the newest adapter.
		mContext = context;
		mAdapter = this;
	}

	protected static void LogE(String msg, Exception e){
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
	
	protected static void LogD(String msg){
		// Debug output appears only after setDebugMode(true); LogE logs whatever the flag.
		if(bDebug){
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "6.4.1";
	}
	
	@Override
	public String getPluginVersion(){
		return "1.0.0";
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void configDeveloperInfo(HashMap<String, String> devInfo) {
		LogD("init devInfo : " + devInfo.toString());
		try {
			mBannerAdUnitID = devInfo.get("AdmobBannerAdUnitID");
			mInterstitialAdUnitID = devInfo.get("AdmobInterstitialAdUnitID");
			// Both integers must be present and numeric. A missing or malformed value throws here,
			// is logged, and no ad objects are created.
			final int size = Integer.parseInt(devInfo.get("AdmobBannerAdSize"));
			final int pos = Integer.parseInt(devInfo.get("AdmobBannerAdsPosition"));
			
			// Both ad objects are created on the main thread. The unit IDs they use are the fields
			// assigned just above.
			PluginWrapper.runOnMainThread(new Runnable(){
				@Override
				public void run() {
					loadBannerAd(size, pos);
					loadInterstitialAd();
				}
			});
		} catch (Exception e) {
			LogE("initAppInfo, The format of appInfo is wrong", e);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadBannerAd(int size, int pos){  

		 // Each call builds and adds a new AdView, and adView then refers only to the newest one.
		 adView = new AdView(mContext);
          // Set the AdUnitID.
         adView.setAdUnitId(mBannerAdUnitID);
          // Set the AdMobSize.
         adView.setAdSize(getAdSize(size));
          // Load the adView by AdRequest.
          AdRequest req = new AdRequest.Builder().build();
            adView.loadAd(req);

          // The subclass overrides call super, so AdmobAdsListener still forwards each result to
          // Unity.
          adView.setAdListener(new AdmobAdsListener(){
          	@Override
          	public void onAdLoaded(){
          		super.onAdLoaded();
          		Log.d(LOG_TAG, "Banner Ad is loaded");
          	}
          	
          	@Override
          	public void onAdFailedToLoad(int errorCode){
          		super.onAdFailedToLoad(errorCode);
          	}
          });
          
      	  // The WindowManager is looked up once and cached for later banners.
      	  if(mWm == null){
    		  mWm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    	  }
      	
      	AdsWrapper.addAdView(mWm, adView, pos);
         // The banner sits in the window but stays GONE until showBannerAd makes it visible.
         adView.setVisibility(View.GONE);
     }
    
    private void loadInterstitialAd() {  

        // Create the interstitialAd and set it to your adUnitID.
        mInterstitialAd = new InterstitialAd(mContext);         
        mInterstitialAd.setAdUnitId(mInterstitialAdUnitID);

         mInterstitialAd.setAdListener(new AdmobAdsListener(){
			 @Override
		    public void onAdLoaded(){
		          super.onAdLoaded();
		          Log.d(LOG_TAG, "InterstitialAd is loaded");
		    }

		    @SuppressWarnings("deprecation")
		    @Override
		    public void onAdFailedToLoad(int errorCode){
		        super.onAdFailedToLoad(errorCode);
		        // A failed load is retried only while the network is reachable. Online, every
		        // failure triggers another request at once.
		        if (Utils.networkReachable(AdsAdmob.mContext)){
		            requestNewInterstitial();
		        }
		    }

		    	@Override
		    public void onAdClosed(){
		        	super.onAdClosed();
	        		// Sends "Admob" to AdsManager.WatchADOK on every close, before the next
	        		// interstitial is requested.
	        		UnityPlayer.UnitySendMessage(unity_Script_Admob_Ads, functionCallName, givefor);
		        	requestNewInterstitial();
		    }
          });
         // The first request is made straight away, so isLoaded may already be true by the first
         // showAds() call.
         requestNewInterstitial();
	}

	private void requestNewInterstitial() {
         AdRequest adRequest = new AdRequest.Builder().build();
         mInterstitialAd.loadAd(adRequest);
    }
	
    @Override
	public void showAds(HashMap<String, String> adsInfo) {
		LogD("showAds : " + adsInfo.toString());
		try {
			String strType = adsInfo.get("AdsType");
			// A missing "AdsType" makes parseInt throw, which is caught and logged. Type 2 is only
			// logged, and any other type is ignored.
			int adsType = Integer.parseInt(strType);
			switch(adsType){
				case ADMOB_TYPE_BANNER:
					showBannerAd();
					break;
				case ADMOB_TYPE_FULLSCREEN:
					LogD("Now not support full screen view in Admob");
					break;
			}
		} catch (Exception e) {
			LogE("showAds, ads info is wrong.", e);
		}
	}
	
	@Override
	public void showAds() {
		LogD("showads invoked ");
		showInterstitialAd();
	}
	

	@Override
	public void queryPoints() {
		LogD("Admob not support query points!");
	}

	@Override
	public void spendPoints(int points) {
		LogD("Admob not support spend points!");
	}
	
	@Override
	public void updatePointsOK() {
	}
	
	@Override
	public void hideAds(HashMap<String, String> adsInfo) {
		try {
			String strType = adsInfo.get("AdsType");
			int adsType = Integer.parseInt(strType);
			switch(adsType){
				case ADMOB_TYPE_BANNER:
					hideBannerAd();
					break;
				case ADMOB_TYPE_FULLSCREEN:
					LogD("Now not support full screen view in Admob");
					break;
			}
		} catch (Exception e) {
			LogE("Error when hide Ads ( " + adsInfo.toString() + " )", e);
		}
	}

	@Override
	public void hideAds() {
	}
	
	private AdSize getAdSize(int sizeEnum){
		AdSize size = AdSize.BANNER;
		// An unknown code, e.g. 0 or 9, keeps the default AdSize.BANNER.
		switch(sizeEnum){
			case ADMOB_SIZE_BANNER:
				size = AdSize.BANNER;
				break;
			case ADMOB_SIZE_IABMRect:
				size = AdSize.MEDIUM_RECTANGLE;
				break;
			case ADMOB_SIZE_IABBanner:
				size = AdSize.FULL_BANNER;
				break;
			case ADMOB_SIZE_IABLeaderboard:
				size = AdSize.LEADERBOARD;
				break;
			case ADMOB_SIZE_Skyscraper:
				size = AdSize.WIDE_SKYSCRAPER;
				break;
		}
		return size;
	}
	
	@SuppressWarnings("deprecation")
	private void showBannerAd(){
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				// adView stays null until configDeveloperInfo's runnable has run. Each show also
				// issues a fresh load request.
				if(adView != null){
					adView.setVisibility(View.VISIBLE);
					AdRequest req = new AdRequest.Builder().build();
		            adView.loadAd(req);
				}
			}
		});
	}
	
	private void hideBannerAd(){
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				if(adView != null){
					adView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void showInterstitialAd(){
		LogD("showInterstitialAd");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				if(mInterstitialAd != null){
					// When nothing has loaded, nothing shows now; the new request lets a later
					// call succeed.
					if (mInterstitialAd.isLoaded()) {
						Log.d(LOG_TAG, "loaded ad, show");
						mInterstitialAd.show();
					} else { 
						requestNewInterstitial();
					} 
				}
			}
		});
	}
	
	/**
	 * Maps AdMob callbacks to AdsWrapper result codes. All four known load-error codes are
	 * reported as NetworkError, and any other code is reported as UnknownError with an empty
	 * reason.
	 */
	private class AdmobAdsListener extends AdListener{
		
		@Override
        public void onAdLoaded(){
  				AdsWrapper.onAdsResult(mAdapter, AdsWrapper.RESULT_CODE_AdsReceived, "Ads request received success!");
        }
		
		@Override
        public void onAdFailedToLoad(int errorCode){
			int errorNo = AdsWrapper.RESULT_CODE_UnknownError;
			String errorReason = "";
    		switch (errorCode){
    		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    			 errorNo = AdsWrapper.RESULT_CODE_NetworkError;
    			 errorReason = "ERROR_CODE_INTERNAL_ERROR";
    	          break;
    		case AdRequest.ERROR_CODE_INVALID_REQUEST:
    			errorNo = AdsWrapper.RESULT_CODE_NetworkError;
    			 errorReason = "ERROR_CODE_INVALID_REQUEST";
    	          break;
    		case AdRequest.ERROR_CODE_NETWORK_ERROR:
    			errorNo = AdsWrapper.RESULT_CODE_NetworkError;
    			 errorReason = "ERROR_CODE_NETWORK_ERROR";
    	          break;
    		case AdRequest.ERROR_CODE_NO_FILL:
    			errorNo = AdsWrapper.RESULT_CODE_NetworkError;
    			 errorReason = "ERROR_CODE_NO_FILL";
    	          break;
			}	
    		Log.d(LOG_TAG, "error is " + errorReason);
  			AdsWrapper.onAdsResult(mAdapter, errorNo, errorReason);
        }
		
		@Override 
        public void onAdOpened(){
			AdsWrapper.onAdsResult(mAdapter, AdsWrapper.RESULT_CODE_AdsShown, "Ads view shown!");
        }
		
		@Override 
        public void onAdClosed(){
  				AdsWrapper.onAdsResult(mAdapter, AdsWrapper.RESULT_CODE_AdsDismissed, "Ads view dismissed!");
        }
		
		@Override 
        public void onAdLeftApplication(){
			LogD("onAdLeftApplication invoked");
        }
	}

	public void addTestDevice(String deviceID) 	{
		LogD("addTestDevice invoked : " + deviceID);
		// The set is created on first use, and a repeated ID is stored once.
		if(mTestDevices == null){
			mTestDevices = new HashSet<String>();
		}
		mTestDevices.add(deviceID);
	}
	
	private static final String LOG_TAG = "AdsAdmob";
	private static Context mContext = null;
	private static boolean bDebug = false;
	/**
	 * Passed to onAdsResult, which sends this class's name as the first message field.
	 */
	private static AdsAdmob mAdapter = null;
	
	private AdView adView = null;
	private InterstitialAd mInterstitialAd = null;
	
	/**
	 * Unity object, method and argument for the reward message sent when an interstitial closes.
	 */
	private static final String functionCallName = "WatchADOK";
	private static final String unity_Script_Admob_Ads = "AdsManager";
	private static final String givefor = "Admob";
	
	private String mBannerAdUnitID = "";
	private String mInterstitialAdUnitID = "";
	private Set<String> mTestDevices = null;
	
	private WindowManager mWm = null;
}
