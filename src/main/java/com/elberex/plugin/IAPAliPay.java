/*
 * Runs Alipay payments for a Unity game object and reports each outcome through
 * IAPWrapper.onPayResult. The constructor stores the Activity and has the static Handler created
 * on the main thread. init stores the target object name and copies partner, seller and key
 * strings from a JSON text into PartnerConfig's static fields. pay checks connectivity, builds a
 * quoted key=value order string, signs and URL-encodes it, and runs the blocking PayTask on a new
 * thread. The raw result string comes back to the Handler, which checks it with ResultChecker and
 * maps it to success, cancel or failure.
 */
package com.elberex.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class IAPAliPay implements InterfaceIAP {
    private static final String LOG_TAG = "IAPAliPay";
    /**
     * Unity object name that every payResult call sends to; it stays null until init runs.
     */
    private static  String mGameObjectName;
	private static Activity mContext = null;
	/**
	 * Static, so it is shared by all instances; debug logging is on until setDebugMode(false) is
	 * called.
	 */
	private static boolean bDebug = true;
	/**
	 * Tag on the Message posted from the pay thread; the Handler treats any other what value as a
	 * failure.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Static and replaced by each new instance; it is built on the main thread by initUIHandle, so
	 * results posted from the pay thread are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = null;

	/** 支付宝充值进度条 */
	private ProgressDialog mProgress = null;

	/**
	 * Unlike LogD, errors are logged whatever bDebug holds.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(IAPAliPay.LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (IAPAliPay.bDebug)
			Log.d(IAPAliPay.LOG_TAG, msg);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////////////Function+通用方法：开始
	// ////////////////////////////////////////////////////////////////////////
	public IAPAliPay(Context context) {
		// The cast throws ClassCastException for a Context that is not an Activity; PayTask and
		// the connectivity check both use this Activity.
		IAPAliPay.mContext = (Activity) context;
		// Handler() binds to the Looper of the thread that creates it, so creation is moved to the
		// main thread to keep handleMessage there.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// 必须在主线程回调用
				initUIHandle();
			}
		});
	}

	/**
	 * 初始化App相关参数，为支付做准备
	 * 
	 */
	public void init(String name,String info) {
		IAPAliPay.LogD("init alipay invoked");
		IAPAliPay.mGameObjectName = name;
		try {
			// 初始化软购信息
			JSONObject Info = new JSONObject(info);
			// Each getString throws if its key is missing; fields assigned before the failing key
			// keep their new values and the rest keep their earlier ones.
			PartnerConfig.PARTNER       = Info.getString("AlipayPartner");
			PartnerConfig.SELLER        = Info.getString("AlipaySeller");
			PartnerConfig.RSA_PRIVATE   = Info.getString("AlipayRsaPrivate");
			PartnerConfig.RSA_ALIPAY_PUBLIC = Info.getString("AlipayPublic");
		} catch (Exception ex) {
			IAPAliPay.LogE("Developer info is wrong!", ex);
		}
	}


	public void processMissedOrder(){
		//Alipay sdk do not support process missing order.
		LogD("ali pay not support process missed order");
	}

	/**
	 * 开始支付
	 * 
	 * 
	 */
	public void pay(String cpOrderInfo) {
		// cpOrderInfo must be non-null, and its JSON needs the keys read by getOrderInfo.
		IAPAliPay.LogD("payForProduct invoked " + cpOrderInfo.toString());

		// With no active network the failure is reported at once and nothing is sent to Alipay.
		if (!networkReachable()) {
			payResult(IAPWrapper.PAYRESULT_FAIL, "网络不可用");
			return;
		}

		String orderInfo = getOrderInfo(cpOrderInfo);
		String sign      = getSignType();
		// sign only logs signType; the signature always comes from PartnerConfig.RSA_PRIVATE.
		String signature = sign(sign, orderInfo);

		// 对签名进行编码
		try {
			// The encoded signature overwrites sign, which until now held the sign_type text.
			sign = URLEncoder.encode(signature, "UTF-8");
		} catch (Exception ex) {
			LogE("Remote call failed",ex);
			payResult(IAPWrapper.PAYRESULT_FAIL, "remote call failed");
			return;
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\""
				+ "&" + getSignType();
		// payInfo has the form orderInfo&sign="encoded signature"&sign_type="RSA"; the signature
		// covers orderInfo only, not the sign_type pair appended after it.
		LogD("pay info : " + payInfo);
		// PayTask.pay blocks until the Alipay flow returns a result string, so it runs on a new
		// thread and hands the string to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what    = IAPAliPay.SDK_PAY_FLAG;
				msg.obj     = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 设置调试模式
	 * 
	 * 
	 */
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	/**
	 * 获取当前使用的SDK版本
	 * @return
	 */
	public String getSDKVersion() {
		return "Unknown version";
	}



	/**
	 * 获取当前插件的版本
	 * @return
	 */
	public String getPluginVersion() {
		return "0.2.0";
	}
	// ///////////////////////////////////////////////////////////////////////
	// /////////////// Function：结束
	// ////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////
	// /////////////// 回调Alipay sdk 相关：开始
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化UI Handler 需要在主线程回调
	 */
	private static void initUIHandle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {



				try {
					String strRet = (String) msg.obj;
					IAPAliPay.LogD("handle msg : " + msg.toString());
					// Checks run in order: a verified signature with isPayOK gives success;
					// otherwise resultStatus 6001 gives cancel even when the signature check
					// failed; otherwise a failed check gives the signature error; anything else is
					// a generic failure.
					switch (msg.what) {
						case IAPAliPay.SDK_PAY_FLAG:
							IAPAliPay.LogD("msg.what is SDK_PAY_FLAG");
							try {
								ResultChecker resultChecker = new ResultChecker(
										strRet);
								int retVal = resultChecker.checkSign();
								int resultStatus = resultChecker.getResultStatus();
								if (retVal == ResultChecker.RESULT_CHECK_SIGN_SUCCEED
										&& resultChecker.isPayOK()) {
									IAPAliPay.payResult(IAPWrapper.PAYRESULT_SUCCESS, "支付成功");
								} else if (resultStatus == 6001) {
									IAPAliPay.payResult(IAPWrapper.PAYRESULT_CANCEL, "取消支付");
								} else if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
									IAPAliPay.payResult(IAPWrapper.PAYRESULT_FAIL, "签名验证失败");
								} else {
									IAPAliPay.payResult(IAPWrapper.PAYRESULT_FAIL, "支付失败");
								}
							} catch (Exception e) {
								// Any exception from parsing or checking the result string is
								// reported to Unity as a failure.
								e.printStackTrace();
								IAPAliPay.payResult(IAPWrapper.PAYRESULT_FAIL, "结果解析失败");
							}

							break;
						default:
							IAPAliPay.payResult(IAPWrapper.PAYRESULT_FAIL, "支付失败");
							break;
					}
					super.handleMessage(msg);




				}catch(Exception e){
					// This outer catch only prints the error, so an exception thrown while
					// reporting is not reported again.
					e.printStackTrace();
				}
			}
		};
	}

	// ///////////////////////////////////////////////////////////////////////
	// /////////////// 回调Alipay sdk 相关：结束
	// ////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////
	// /////////////// 其他工具方法：开始
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String cpOrderInfo) {
		// Returns null, after logging, when a key is missing or the price is not a number.
		String orderInfo = null;

		try {
			// 初始化软购信息
			JSONObject info = new JSONObject(cpOrderInfo);
			// The price goes through float and Float.toString, so "6" becomes total_fee="6.0"
			// while "0.01" stays "0.01".
			float price = Float.parseFloat(info.getString("productPrice"));
			String productName = info.getString("productID");

			// The body field carries the product ID, the same value as subject.
			String productDesc = productName;
			String TradeNo = info.getString("orderID");

			String notifyUrl;
			// getString throws if notifyUrl is absent, so the key must be present.
			if (TextUtils.isEmpty(info.getString("notifyUrl"))) {
				notifyUrl = "";
			} else {
				notifyUrl = info.getString("notifyUrl");
			}

			// 签约合作者身份ID
			orderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
			// 签约卖家支付宝账号
			orderInfo += "&seller_id=" + "\"" + PartnerConfig.SELLER + "\"";
			// 商户网站唯一订单号
			orderInfo += "&out_trade_no=" + "\"" + TradeNo +  "\"";
			// 商品名称
			orderInfo += "&subject=" + "\"" + productName + "\"";
			// 商品详情
			orderInfo += "&body=" + "\"" + productDesc + "\"";
			// 商品金额
			orderInfo += "&total_fee=" + "\"" + price+ "\"";
			// 服务器异步通知页面路径
			orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
			// 服务接口名称， 固定值
			orderInfo += "&service=\"mobile.securitypay.pay\"";
			// 支付类型， 固定值
			orderInfo += "&payment_type=\"1\"";
			// 参数编码， 固定值
			orderInfo += "&_input_charset=\"utf-8\"";
			// 设置未付款交易的超时时间：30分钟
			orderInfo += "&it_b_pay=\"30m\"";
		} catch (Exception ex) {
			IAPAliPay.LogE("Product info parse error", ex);
		}
		IAPAliPay.LogD("order info : " + orderInfo);
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	String getOutTradeNo() {
		// The key is the MMddHHmmss text followed by a random 0 to 9999 without zero padding; e.g.
		// 0303140730 and 42 give 030314073042, so key length varies.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt(10000);

		return strKey;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String signType, String content) {
		IAPAliPay.LogD("type : " + signType + ", content : " + content);
		return SignUtils.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * close progress dialog
	 * 
	 */
	void closeProgress() {
		try {
			// The field is cleared after dismissing, so a repeated call does nothing.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测网络是否可用
	 * 
	 */
	private boolean networkReachable() {
		boolean bRet;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null NetworkInfo means no active network; otherwise isAvailable decides, and any
			// exception counts as unreachable.
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception ex) {
			IAPAliPay.LogE("Fail to check network status", ex);
			bRet = false;
		}
		IAPAliPay.LogD("NetWork reachable : " + bRet);
		return bRet;
	}

	/**
	 * Runs on the caller's thread; results arriving through mHandler are reported from the main
	 * thread.
	 */
	private static void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mGameObjectName, ret, msg);
		IAPAliPay.LogD("Alipay result : " + ret + " msg : " + msg);
	}

	// ///////////////////////////////////////////////////////////////////////
	// /////////////// 其他工具方法：结束
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 控制进度条使用
	 * 
	 * 
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Simulates a Back key press on the stored Activity when the dialog is cancelled, passing
		 * a null KeyEvent.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

}
