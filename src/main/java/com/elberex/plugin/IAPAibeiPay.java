/*
 * Handles in-app payment through the FenteNix SDK and reports outcomes to the game. init parses a
 * JSON string for the app ID, public key, app private key and orientation, then initializes the
 * SDK on the main thread. pay checks connectivity, signs the order JSON with the app private key
 * into a "transdata=...&sign=...&signtype=RSA" string, and starts the SDK payment on the main
 * thread. The SDK callback maps its result code to success, cancel or failure, and success also
 * requires the returned sign string to verify against the public key. Each reported outcome goes
 * through payResult to IAPWrapper.onPayResult with the game object name that init stored.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IAPAibeiPay implements InterfaceIAP{
	private final static String LOG_TAG = "IAPAibeiPay";
	private static Activity mContext = null;
	
	private static boolean bDebug = false;
	
	private static String mGameObjectName;
	
	private String mAibeiAppID = "";
	private String mAibeiPublicKey = "";
	private String mAibeiAppPrivateKey = "";
	private String mAibeiOrientation = "";
	
	public IAPAibeiPay(Context context){
		// The context must be an Activity, or the cast throws ClassCastException.
		mContext = (Activity)context;
	}
	
	protected static void LogD(String msg){
		if(bDebug){
			Log.d(LOG_TAG, msg);
		}
	}
	
	protected static void LogE(String msg, Exception e){
		Log.e(LOG_TAG, msg, e);
		
		e.printStackTrace();
	}
	
	@Override
	public void init(String name, String info) {
		// info carries the app private key, so it is not logged
		LogD("init aibei DeveloperInfo invoked, game object name: " + name);
		// The name is stored before parsing, so it is updated even when the JSON is rejected.
		mGameObjectName = name;
		
		try{
        	// All four keys are required. A missing key throws JSONException, which is logged, and
        	// the SDK is not initialized; fields read before the failing key keep their new
        	// values.
        	JSONObject json = new JSONObject(info);  
        	mAibeiAppID = json.getString("AibeiAppID");
        	mAibeiPublicKey = json.getString("AibeiPublicKey");
        	mAibeiAppPrivateKey = json.getString("AibeiAppPrivateKey");
        	mAibeiOrientation = json.getString("AibeiOrientation");
        	
        	PluginWrapper.runOnMainThread(new Runnable() {
    			@Override
    			public void run() {
    				FenteNix.init(mContext, Integer.parseInt(mAibeiOrientation), mAibeiAppID);
    			}
        	});

		} catch(Exception e){
			LogE("Developer info is wrong!", e);
		}
	}
	
	@Override
	public void processMissedOrder(){
		LogD("aibei pay not support process missed order");
	}
	
	@Override
	public void pay(String info) {
		LogD("payForProduct invoked " + info.toString());
		
		// With no active network, the failure is reported at once and the SDK is never called.
		if(networkReachable() == false){
			payResult(IAPWrapper.PAYRESULT_FAIL, "网络不可用");
			return;
		}
		
		// genUrl returns "" if signing fails, and that empty string is still passed to startPay.
		final String genUrl = genUrl(info);
		LogD("url is : " + genUrl);
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FenteNix.startPay(mContext, genUrl, new IPayResultCallback() {
		            @Override
		            public void onPayResult(int resultCode, String signValue, String resultInfo) {
		                // Code 4 is only logged and reports nothing. Codes other than 0, 2 and 4
		                // go to dealPayError.
		                switch (resultCode) {
		                    case 0: /* 支付成功 */
		                        dealPaySuccess(signValue);
		                        break;
		                    case 2: /* 取消支付 */
		                        LogD("cancel pay .");
		                        payResult(IAPWrapper.PAYRESULT_CANCEL, "取消支付");
		                        break;
		                    case 4: /* 成功下单 */
		                    	LogD("成功下单");
		                        break;
		                    default:
		                        dealPayError(resultCode, resultInfo);
		                        break;
		                }
		            }

		            private void dealPaySuccess(String signValue) {
		                LogD("sign = " + signValue);

		                // An empty or null sign string counts as a failed payment even though the
		                // SDK reported success.
		                if (TextUtils.isEmpty(signValue)) {
		                    LogD("pay success, but it's signValue is null");
		                    payResult(IAPWrapper.PAYRESULT_FAIL, "sign value is null");
		                    return;
		                }
		                boolean isvalid = false;

		                // Any exception while parsing or verifying leaves isvalid false, so the
		                // result is "sign error".
		                try {
		                    isvalid = signCpPaySuccessInfo(signValue);
		                } catch (Exception e) {
		                }
		                if (isvalid) {
		                    LogD("pay success");
		                    payResult(IAPWrapper.PAYRESULT_SUCCESS, "pay success");
		                } else {
		                    LogD("sign error");
		                    payResult(IAPWrapper.PAYRESULT_FAIL, "sign error");
		                }
		            }

		            /**
		             * Splits "transdata=...&sign=...&signtype=..." and verifies the RSA signature
		             * with the Aibei public key.
		             */
		            private boolean signCpPaySuccessInfo(String signValue)
		                    throws Exception {

		                boolean isSign = false;
		                // For "transdata=A&sign=B&signtype=RSA": transdataLast is 11, so transdata
		                // is substring(10, 11) = "A". signLast is 18, so sign is substring(17, 18)
		                // = "B" and signtype is "RSA". A missing marker gives -1 and substring
		                // throws.
		                int transdataLast = signValue.indexOf("&sign=");
		                String transdata = URLDecoder.decode(signValue.substring(
		                        "transdata=".length(), transdataLast), "UTF-8");

		                int signLast = signValue.indexOf("&signtype=");
		                String sign = URLDecoder.decode(signValue.substring(
		                        transdataLast + "&sign=".length(), signLast), "UTF-8");

		                String signtype = signValue.substring(signLast
		                        + "&signtype=".length());

		                // Any signtype other than exactly "RSA" gives false.
		                if (signtype.equals("RSA")) {
		                    isSign = RSAHelper.verify(transdata, mAibeiPublicKey, sign);
		                }

		                return isSign;

		            }

		            private void dealPayError(int resultCode, String resultInfo) {
		                LogD("failure pay, callback cp errorinfo : " + resultCode + ","
		                        + resultInfo);

		                // -101 is reported as a cancel, like result code 2; every other error is a
		                // failure carrying the SDK's info text.
		                if( resultCode == -101 ) {
		                	payResult(IAPWrapper.PAYRESULT_CANCEL, "pay cancel");
		                }
		                else{
		                	payResult(IAPWrapper.PAYRESULT_FAIL, "pay error : " + resultInfo);
		                }
		            }
		        });
			}
		});
		
		
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "3.4.7";
	}

	@Override
	public String getPluginVersion() {
		return "1.0.0";
	}
	
	private String genUrl(String jsonInfo){
		String url = "";
		try {
			// The raw JSON is signed, then it and the signature are URL-encoded in UTF-8, in the
			// same layout that signCpPaySuccessInfo splits.
			String sign =  RSAHelper.signForPKCS1(jsonInfo, mAibeiAppPrivateKey); 
			url = "transdata=" + URLEncoder.encode(jsonInfo, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8")+
			 "&signtype=" + "RSA"; 
		} catch (Exception ex) {
			LogE("sign aibei occur error", ex);
		}
		return url;
	}
	
	private boolean networkReachable()  
    {  
		boolean bResult = false;  
		try  
		{  
			// Any exception here leaves bResult false, and pay then reports failure.
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo netInfo = conn.getActiveNetworkInfo();  
			if (netInfo == null)  
				bResult = false;  
			else  
				bResult = netInfo.isAvailable();  
		}  
		catch (Exception e)  
		{  
			LogE("fail to check network status", e);
		} 
		LogD("Network reachable : " + bResult );
		
		return bResult;  
   }	
	
	private static void payResult(int ret, String msg){
		// Uses the static name from the latest init; it is null if init was never called.
		IAPWrapper.onPayResult(mGameObjectName, ret, msg);
		LogD("Aibei result : " + ret + ", msg : " + msg);
	}
	
}
