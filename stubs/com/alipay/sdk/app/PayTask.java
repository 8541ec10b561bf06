/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app), a billing service that can't be had here. It
 * answers every order unpaid, as when the payer leaves: resultStatus 6001 with an empty result.
 * Only a test's own call to answerNext sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};memo={the payer left};result={}";

	private static volatile String sNextAnswer = null;
	private static volatile String sLastOrderInfo = null;

	public PayTask(Activity activity) {
	}

	/**
	 * Blocks like the real payment screen, so it is called off the main thread.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		sLastOrderInfo = orderInfo;
		String answer = sNextAnswer == null ? UNPAID : sNextAnswer;
		sNextAnswer = null;
		return answer;
	}

	/**
	 * For a test's own call: the answer to the next order.
	 */
	public static void answerNext(String answer) {
		sNextAnswer = answer;
	}

	/**
	 * For a test: the order that was last handed over.
	 */
	public static String lastOrderInfo() {
		return sLastOrderInfo;
	}
}
