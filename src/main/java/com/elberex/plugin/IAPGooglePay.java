/*
 * Runs Google Play in-app purchases through IabHelper and confirms each purchase with a game
 * server before telling Unity through IAPWrapper.onPayResult. init builds the helper from the
 * public key in the developer JSON, registers this object with the host Activity by reflection,
 * and starts setup, whose callback sets mGooglePlaySetup. pay launches the purchase flow with the
 * raw order text as payload. The Activity result comes back to onActivityResult, which runs
 * handleActivityResult on a new thread; that method posts the purchase data and signature to the
 * verify URL, reports to Unity and consumes the purchase. processMissedOrder repeats the server
 * post and consume for purchases found in the inventory.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPGooglePay implements InterfaceIAP,
		PreferenceManager.OnActivityResultListener,
		PreferenceManager.OnActivityDestroyListener {
	/**
	 * Google服务购买商品返回的RequestID，用于监听购买
	 */
	public final static int GOOGLEPAYREQUEST = 120201;
	/**
	 * 全局实例
	 */
	public static IAPGooglePay mAdapter;
	/**
	 * Debug日志开关，默认false
	 */
	private static boolean mDebugLog = false;
	private static String LOG_TAG = "IAPGooglePay";
	/**
	 * 验证订单url地址，由支付SDK使用者加载到内存
	 */
	public static String mGooglePayVerifyUrl = null;
	/**
	 *  游戏上下文，由支付SDK使用者加载到内存
	 */
	private static Activity mContext = null;
	private static String mGameObjectName;
	private IabHelper mHelper = null;
	private String mSignatureBase64 = null;
	/**
	 * Parsed order from the last pay call with NotifyURL removed; verifyPurchaseByServer sends it
	 * as the content field, so pay must run before a purchase result is handled.
	 */
	private JSONObject mOrderJson = null;
	// Activity的返回事件暂存区。主线程并不能阻塞，故需从Activity的返回事件中获取返回数据
	private String mPurchaseData = null;
	/**
	 * Set by handleActivityResult from the result Intent extras and read by
	 * verifyPurchaseByServer.
	 */
	private String mDataSignature = null;

	/**
	 * The raw cpOrderInfo text, NotifyURL included, passed as developer payload;
	 * verifyDeveloperPayload compares the returned payload to it, ignoring case.
	 */
	private String mPayload = null;
	/**
	 * Google Play 结算服务是否初始化成功
	 */
	private boolean mGooglePlaySetup = false;

	/**
	 * 购买的服务从Goggle服务器返回后的回调，需验证订单有效性
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			IAPGooglePay.LogD("Purchase finished: " + result + ", purchase :" + info);


			// Failure results go to Unity as PAYRESULT_FAIL with the result text; this listener
			// never sends PAYRESULT_CANCEL.
			if (result.isFailure()) {
				IAPGooglePay.LogE(result.getMessage());

				payResult(IAPWrapper.PAYRESULT_FAIL, "purchase fail: " + result);
				return;
			}

			// A payload mismatch is reported as a failure. On a match nothing is sent here,
			// because on the success path handleActivityResult calls this only after
			// verifyPurchaseByServer has reported success.
			if (!verifyDeveloperPayload(info)) {
				IAPGooglePay.LogE("Authenticity verification failed.");
				payResult(IAPWrapper.PAYRESULT_FAIL, "Authenticity verification failed.");
			}

			
		}
	};

	/**
	 * 查询是否有漏单,若有漏单，则需尝试补充验证,直到验证成功
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			IAPGooglePay.LogD("Query inventory finished.");

			if (result.isFailure()) {
				IAPGooglePay.LogE("Failed to query inventory: " + result);
			} else if (inv != null) {
				List<String> skuList = inv.getAllOwnedSkus();
				List<Purchase> purchaseList = inv.getAllPurchases();
				// The count comes from the owned SKU list while items are read from the purchase
				// list, so the two lists are expected to match one to one.
				int purchaseCount = skuList.size();

				if(purchaseCount == 0){
					return;
				}

				for (int i = 0; i < purchaseCount; i++) {
					Purchase pur = purchaseList.get(i);

					if (pur == null)
						continue;

					String playLoad = pur.getDeveloperPayload();
					String signature = pur.getSignature();
					byte[] dataByte = pur.getOriginalJson().getBytes();

					// Unlike verifyPurchaseByServer, this path takes payload and signature from
					// the stored Purchase and encodes with Base64.encodeGoogle; the payload goes
					// in unquoted as the content value, so it must itself be JSON text, as pay's
					// order string is.
					String dataStr = Base64.encodeGoogle(dataByte);

					// 合成成Google支付服务器需要的文本
					String messageToServer = "{" + "\"content\":" + playLoad
							+ ",\"purchase\":\"" + dataStr
							+ "\",\"signature\":\"" + signature + "\"}";
					IAPGooglePay.LogD("Inventory : " + messageToServer);
					try {
						// httpToServer returns null on any error; getString on null then throws,
						// and the catch skips this purchase, leaving it unconsumed.
						JSONObject serverResponse = httpToServer(messageToServer,
								mGooglePayVerifyUrl);
						// Both branches consume, so any reply that parses with a Result field
						// leads to consumption.
						if (serverResponse.getString("Result").equalsIgnoreCase(
								"1")) {
							mHelper.consumeAsync(pur, mConsumeFinishedListener);
						} else {
							mHelper.consumeAsync(pur, mConsumeFinishedListener);
						}
					} catch (Exception e) {
						// 验证失败，查询库存问题
						IAPGooglePay.LogD("QueryInventory failed.");
						e.printStackTrace();
						continue;
					}
				}
			}
		}
	};
	/**
	 * 消耗时的回调监听
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			IAPGooglePay.LogD("Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			// Only logs; nothing is reported to Unity from consumption.
			if (result.isSuccess()) {
				IAPGooglePay.LogD("Consumption successful. Provisioning.");

			} else {
				IAPGooglePay.LogE("Error while consuming: " + result);
			}

			IAPGooglePay.LogD("End consumption flow.");

		}
	};

	public IAPGooglePay(Context context) {
		// mContext and mAdapter are static, so the last constructed instance replaces them; the
		// cast requires an Activity.
		mContext = (Activity) context;
		mAdapter = this;
	}

	/**
	 * 初始化GooglePay相关
	 *
	 * @param info
	 *            ,开发者信息
	 */
	public void init(String name,String info) {
		IAPGooglePay.LogD("init google pay DeveloperInfo invoked" + info);
		mGameObjectName = name;
		try {
			// optString does not throw when GooglePayPublicKey is missing.
			mSignatureBase64 = new JSONObject(info)
					.optString("GooglePayPublicKey");
			// 开始安装服务
			mHelper = new IabHelper(mContext, mSignatureBase64);
			// Must succeed for purchase results to reach onActivityResult; its errors are only
			// logged.
			registerActivityResultListener();

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					IAPGooglePay.LogD("Setup finished.");

					if (!result.isSuccess()) {
						IAPGooglePay.LogE("Problem setting up in-app billing: " + result);
					} else {
						// pay and processMissedOrder refuse to work until this is set; setup
						// finishes asynchronously, so calls made right after init can still see
						// false.
						mGooglePlaySetup = true;
					}
				}
			});
		} catch (Exception ex) {
			IAPGooglePay.LogE("Developer info is wrong!", ex);
		}
	}

	/**
	 * 处理漏单的查询，把商品消耗掉
	 */
	public void processMissedOrder(){
		if (mGooglePlaySetup) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}else{
			LogD("google play not setup success, so process missed order failed!");
		}
	}
	/**
	 * 启动购买服务,由主线程发起请求，为避免阻塞主线程， 调用的是异步调用服务
	 * 异步调用的结果会在mPurchaseFinishedListener里回调
	 * 
	 * @param cpOrderInfo
	 *            ，付费包
	 */
	public void pay(String cpOrderInfo) {
		if (!mGooglePlaySetup) {
            payResult(IAPWrapper.PAYRESULT_FAIL, "billing setup failed");
			return;
		}

		IAPGooglePay.LogD("payForProduct invoked " + cpOrderInfo.toString());
		try {
			mOrderJson = new JSONObject(cpOrderInfo);

			// A NotifyURL in the order replaces the static verify URL for this and all later
			// verifications, processMissedOrder included; it is removed from mOrderJson but stays
			// in mPayload.
			if(mOrderJson.has("NotifyURL")){
				// 订单中带有回调地址时优先使用
				mGooglePayVerifyUrl = mOrderJson.getString("NotifyURL");
				mOrderJson.remove("NotifyURL");
			}
			
			mPayload = cpOrderInfo;
			// GoodsID is the Play product ID; a missing key falls into the catch and is reported
			// as a failure.
			String productId = mOrderJson.getString("GoodsID");
			mHelper.launchPurchaseFlow(mContext, productId,
					GOOGLEPAYREQUEST, mPurchaseFinishedListener, mPayload);
		} catch (Exception ex) {
			IAPGooglePay.LogE("pay fo product failed.", ex);
			payResult(IAPWrapper.PAYRESULT_FAIL, "pay for product failed");
			return;
		}
	}

	/**
	 * 设置SDK Debug模式
	 * 
	 * @param debug
	 *            ,Debug转台
	 */
	public void setDebugMode(boolean debug) {
		IAPGooglePay.mDebugLog = debug;
	}

	/**
	 * 获取SDK版本，目前返回null
	 *
	 * @return
	 */
	public String getSDKVersion() {
		return null;
	}

	/**
	 * 获取当前插件的版本，目前返回null
	 *
	 * @return
	 */
	public String getPluginVersion() {
		return null;
	}

	/**
	 * 由于主线程不阻塞，故需要通过这个管理Google服务发起的购买请求返回值(非Json，其返回值存于RequestID中)，
	 * 获取其中的orderJson中的数据并验证，符合条件后就算付费成功。
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Runs on the worker thread from onActivityResult. It reads the purchase data and
		// signature from the Intent, has them checked by the game server, then calls
		// mPurchaseFinishedListener with the outcome; the branches follow resultCode and the
		// billing response code.
		Log.d(LOG_TAG, "handleActivityResult");

		// Pass on the activity result to the helper for handling
		mHelper.handleActivityResult(requestCode, resultCode, data);

		// A null Intent ends the flow with a bad-response result before any extras are read.
		if (data == null) {
			Log.e(LOG_TAG, "Null data in IAB activity result.");
			IabResult result = new IabResult(
					IabHelper.IABHELPER_BAD_RESPONSE, "Null data in IAB result");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
			return;
		}

		int responseCode = mHelper.getResponseCodeFromIntent(data);
		mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == Activity.RESULT_OK && responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
			LogD("Successful resultcode from purchase activity.");
			LogD("Purchase data: " + mPurchaseData);
			LogD("Data signature: " + mDataSignature);
			LogD("Extras: " + data.getExtras());

			if (mPurchaseData == null || mDataSignature == null) {
				Log.e(LOG_TAG, "BUG: either purchaseData or dataSignature is null.");
				LogD("Extras: " + data.getExtras().toString());
				IabResult result = new IabResult(
						-1008,
						"IAB returned null purchaseData or dataSignature");
				if (mPurchaseFinishedListener != null) {
					mPurchaseFinishedListener
							.onIabPurchaseFinished(result, null);
				}
				return;
			}

			Purchase purchase = null;
			try {
				purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, mPurchaseData, mDataSignature);
				String sku = purchase.getSku();

				// 在继续服务前必须通过签名验证
				if (!verifyPurchaseByServer(purchase)) {
					Log.e(LOG_TAG, "Purchase signature verification FAILED for sku " + sku);
					IabResult result = new IabResult(
							-1003,
							"Signature verification failed for sku " + sku);
					if (mPurchaseFinishedListener != null) {
						mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
					}
					return;
				}

				Log.d(LOG_TAG, "Purchase signature successfully verified.");
			} catch (JSONException e) {
				// Unparsable purchase data becomes a bad-response result for the listener, without
				// contacting the server.
				Log.e(LOG_TAG, "Failed to parse purchase data.");
				e.printStackTrace();
				IabResult result = new IabResult(
						IabHelper.IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data.");
				if (mPurchaseFinishedListener != null) {
					mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
				}
				return;
			}

			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(
						IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"),
						purchase);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// result code was OK, but in-app billing response was not OK.
			Log.d(LOG_TAG, "Result code was OK but in-app billing response was not OK: " + IabHelper.getResponseDesc(responseCode));

			if (mPurchaseFinishedListener != null) {
				// An OK result code with a non-OK billing response passes that response code on in
				// the IabResult.
				IabResult result = new IabResult(responseCode, "Problem purchashing item.");
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d(LOG_TAG, "Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
			// RESULT_CANCELED from the purchase activity becomes a -1005 result for the listener.
			IabResult result = new IabResult(-1005, "User canceled.");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		} else {
			Log.e(LOG_TAG, "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + IabHelper.getResponseDesc(responseCode));
			IabResult result = new IabResult(-1006,	"Unknown purchase response.");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		}
	}
	/**
	 * 回调Unity支付结果
	 * 
	 * @param ret
	 * @param msg
	 */
	private static void payResult(int ret, String msg) {
        // Called both from pay on the caller's thread and from the worker thread in
        // handleActivityResult.
        IAPWrapper.onPayResult(mGameObjectName, ret, msg);
		IAPGooglePay.LogD("google pay : " + ret + ",msg : " + msg);
	}

	/**
	 * 输出Log工具接口
	 * 
	 * @param msg
	 */
	protected static void LogD(String msg) {
		if (mDebugLog) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg) {
		Log.e(LOG_TAG, "In-app billing error: " + msg);
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG,msg);
		e.printStackTrace();
	}

	/**
	 * 通过反射向主Activity注册返回事件和销毁事件的监听
	 * 
	 */
	private void registerActivityResultListener() {
		// getDeclaredMethod searches only the Activity's own class, not its superclasses, and
		// invoke with a null receiver needs both methods to be static, each taking the matching
		// PreferenceManager listener type.
		Class<?> main = mContext.getClass();
		Log.d(LOG_TAG, "main activity is " + main.getName());

		// 获取onActivityResult是被事件
		try {
			Method resultMethod = main.getDeclaredMethod(
					ADD_ON_ACTIVITY_RESULT_LISTENER_METHOD_NAME,
					PreferenceManager.OnActivityResultListener.class);
			resultMethod.invoke(null, this);

			Method destroyMethod = main.getDeclaredMethod(
					ADD_ON_ACTIVITY_DESTROY_LISTENER_METHOD_NAME,
					PreferenceManager.OnActivityDestroyListener.class);
			destroyMethod.invoke(null, this);
		} catch (Exception ex) {
			IAPGooglePay.LogE("google pay, register listener occur error",ex);
		}
	}

	public void setVerifyURL(String URL) {
		mGooglePayVerifyUrl = URL;
	}
	
	/**
	 * @param messageToServer
	 * @return 服务器返回的Json，失败时为null
	 */
	private JSONObject httpToServer(String messageToServer,String URL) {
		IAPGooglePay.LogD("Json : " + messageToServer + ", URL : " + URL);
		JSONObject serverResponse = null;
		try {
			// Blocking HTTP POST with the JSON text as a UTF-8 body; Android forbids network calls
			// on the main thread, so it must run on a worker thread such as the one from
			// onActivityResult.
			HttpPost request = new HttpPost(URL);
			StringEntity se = new StringEntity(messageToServer, "UTF-8");
			request.setEntity(se);
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);

			String JSON = EntityUtils.toString(httpResponse.getEntity());
			// The reply body is URL-decoded before JSON parsing; any error, a non-JSON reply
			// included, gives null.
			JSON  = URLDecoder.decode(JSON,"UTF-8");
			serverResponse = new JSONObject(JSON);
		} catch (Exception ex) {
			ex.printStackTrace();
			serverResponse = null;
		} 
		return serverResponse;
	}

	/**
	 * 利用游戏服务器验证Goggle返回的订单合法性，并消耗补完这次购买应有的动作
	 *
	 * @param purchase
	 * @return
	 */
	private boolean verifyPurchaseByServer(Purchase purchase) {
		// Server Result "1" reports success to Unity; any other value reports failure and returns
		// false; both consume the purchase. A null or unparsable reply throws, so the method
		// returns false without reporting or consuming.
		boolean bRet = true;
		try {
			IAPGooglePay.LogD( "orderJson is " + mOrderJson.toString());

			byte[] purchaseByte = mPurchaseData.getBytes();
			// Uses Base64.encode on the raw data held in mPurchaseData, while the inventory path
			// uses Base64.encodeGoogle.
			String purchaseJson = Base64.encode(purchaseByte);

			// 合成成Google支付服务器需要的文本
			String messageToServer = "{" + "\"content\":" + mOrderJson.toString()
					+ ",\"purchase\":\"" + purchaseJson + "\",\"signature\":\""
					+ mDataSignature + "\"}";

			JSONObject serverResponse = httpToServer(messageToServer,	mGooglePayVerifyUrl);
			if (serverResponse.getString("Result").equalsIgnoreCase("1")) {
				payResult(IAPWrapper.PAYRESULT_SUCCESS, "pay success!");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				payResult(IAPWrapper.PAYRESULT_FAIL, "google pay verify faile");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				bRet = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		// mPayload must be non-null, so this only works after pay has run in the same process.
		String payload = p.getDeveloperPayload();
		return mPayload.equalsIgnoreCase(payload);
	}

	/**
	 * Static method names looked up on the host Activity by registerActivityResultListener.
	 */
	public static final String ADD_ON_ACTIVITY_RESULT_LISTENER_METHOD_NAME = "addOnActivityResultListener";
	public static final String ADD_ON_ACTIVITY_DESTROY_LISTENER_METHOD_NAME = "addOnActivityDestroyListener";

	/**
	 *
	 * 获取Activity返回事件
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only GOOGLEPAYREQUEST results are claimed, returning true; other requests return false
		// untouched.
		if (requestCode == GOOGLEPAYREQUEST) {
			new Thread(new Runnable() {
				public void run() {
					// Looper.prepare gives the new thread a Looper, which Android requires before
					// a Handler can be created on it; the blocking server call in
					// handleActivityResult then stays off the main thread.
					Looper.prepare();
					handleActivityResult(requestCode, resultCode, data);
				}
			}).start();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 派发Destroy事件
	 */
	@Override
	public void onActivityDestroy() {
		// pay and handleActivityResult use mHelper without a null check, so they must not run
		// after this clears it.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

}
