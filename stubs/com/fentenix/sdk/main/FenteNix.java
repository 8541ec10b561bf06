/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here. It refuses malformed orders and answers a well-formed one unpaid, as when the payer
 * leaves (2). Only a test's own call to answerNext sets another answer.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {
	private static final String TAG = "FenteNix";
	public static final int PAY_CANCEL = 2;
	public static final int PAY_REFUSED = 3;

	private static int sNextCode = PAY_CANCEL;
	private static String sNextSignValue = null;
	private static String sNextInfo = "the payer left";
	private static String sLastParams = null;

	public static void init(Activity activity, int orientation, String appId) {
		Log.d(TAG, "init appId " + appId + ", orientation " + orientation);
	}

	/**
	 * params must read "transdata=…&sign=…&signtype=RSA".
	 */
	public static void startPay(Activity activity, String params, IPayResultCallback callback) {
		sLastParams = params;
		if (params == null || !params.matches("transdata=[^&]+&sign=[^&]+&signtype=RSA")) {
			callback.onPayResult(PAY_REFUSED, null, "the order is not signed: " + params);
			return;
		}
		int code = sNextCode;
		String signValue = sNextSignValue;
		String info = sNextInfo;
		answerNext(PAY_CANCEL, null, "the payer left");
		callback.onPayResult(code, signValue, info);
	}

	/**
	 * For a test's own call: the answer to the next well-formed order.
	 */
	public static void answerNext(int resultCode, String signValue, String resultInfo) {
		sNextCode = resultCode;
		sNextSignValue = signValue;
		sNextInfo = resultInfo;
	}

	/**
	 * For a test: the order that was last handed over.
	 */
	public static String lastParams() {
		return sLastParams;
	}
}
