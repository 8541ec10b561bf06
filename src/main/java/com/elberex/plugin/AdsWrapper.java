/*
 * Static bridge between ad plugins and Unity. It sends results to the "AdsManager" game object as
 * ';'-joined strings and places an ad view in a window by position code. It also keeps a points
 * count for each plugin in SharedPreferences, keyed by the plugin's simple class name.
 */
package com.elberex.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class AdsWrapper {
	
	/**
	 * Result codes sent as the middle field of OnAdsResult messages.
	 */
	public static final int RESULT_CODE_AdsReceived = 0;
	public static final int RESULT_CODE_AdsShown = 1;
	public static final int RESULT_CODE_AdsDismissed = 2;
	public static final int RESULT_CODE_PointsSpendSucceed = 3;
	public static final int RESULT_CODE_PointsSpendFailed = 4;
	public static final int RESULT_CODE_NetworkError = 5;
	public static final int RESULT_CODE_UnknownError = 6;
	
	/**
	 * Position codes for addAdView; AdsAdmob passes its "AdmobBannerAdsPosition" value here.
	 */
	public static final int POS_CENTER = 0;
	public static final int POS_TOP = 1;
	public static final int POS_TOP_LEFT = 2;
	public static final int POS_TOP_RIGHT = 3;
	public static final int POS_BOTTOM = 4;
	public static final int POS_BOTTOM_LEFT = 5;
	public static final int POS_BOTTOM_RIGHT = 6;

	
	public static void addAdView(WindowManager mWm, View adView, int pos){
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();  
	      
	        // A panel window sized to its content that never takes key focus, so key input stays
	        // with the game's window.
	        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	      
	        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
	        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	      
	        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
	      
	      
	      // An unknown position code leaves gravity at the LayoutParams default.
	      switch(pos)
	      {
	          case POS_CENTER:  
	              mLayoutParams.gravity = Gravity.CENTER;  
	              break;  
	           case POS_TOP:  
	             mLayoutParams.gravity = Gravity.TOP;  
	              break;  
	           case POS_TOP_LEFT:  
	               mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;  
	              break;  
	           case POS_TOP_RIGHT:  
	              mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;  
	              break;  
	           case POS_BOTTOM:  
	              mLayoutParams.gravity = Gravity.BOTTOM;  
	              break;  
	           case POS_BOTTOM_LEFT:  
	              mLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;  
	              break;  
	           case POS_BOTTOM_RIGHT:  
	              mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;  
	              break;  
	      }
	      // AdsAdmob calls this from its main-thread runnable; the view stays in the window until
	      // it is removed.
	      mWm.addView(adView, mLayoutParams);
	}
	
	public static void onAdsResult(InterfaceAds adapter, int code, String msg){
		
		// The full class name is used here, e.g. "com.elberex.plugin.AdsAdmob;0;Ads request
		// received success!".
		String clsName = adapter.getClass().getName(); 
			
		String sendMsg = clsName + ";" + code + ";" + msg;
		UnityPlayer.UnitySendMessage("AdsManager", "OnAdsResult", sendMsg);
	}
	
	public static void onRequestAdsContentResult(boolean reslut){
		UnityPlayer.UnitySendMessage("AdsManager", "OnRequestAdsContentResult", String.valueOf(reslut));
	}
	
	public static void onPlayerGetPoints(InterfaceAds adapter, 
			int ret,
			int points){
		// Unlike onAdsResult, this sends the simple class name, e.g. "AdsAdmob;3;50" for ret 3 and
		// 50 points.
		String clsName = adapter.getClass().getSimpleName();
		String sendMsg = clsName + ";" + ret + ";" + points;
		UnityPlayer.UnitySendMessage("AdsManager", "OnPlayerGetPointsResult", sendMsg);
	}
	
	private final static String PREFERENCES_NAME = "com_elberex_free_diamonds";
	private final static String POINTS_KEY = "points";
	
	public static void recordPoints(Context context, int points, InterfaceAds ad){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// The key comes from getKeyName, so each plugin class has a single stored count that each
		// call overwrites.
		editor.putInt(getKeyName(ad), points);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	public static void remove(Context context, InterfaceAds ad){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(getKeyName(ad));
		editor.commit();
	}

	public static int getPoints(Context context, InterfaceAds ad){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Returns 0 when nothing has been recorded for this plugin.
		return pref.getInt(getKeyName(ad), 0);
	}
	
	public static String getKeyName(InterfaceAds ad){
		String name = ad.getClass().getSimpleName();
		// For example, an AdsAdmob instance gives the key "AdsAdmob_points".
		String keyName = name + "_" + POINTS_KEY;
		
		return keyName;
	}

}
