/*
 * Stand-in for the FenteNix payment SDK's pay server (com.fentenix), a billing service that can't
 * be had here. Nobody pays an order here, so every query is answered "resp=failure" on the main
 * thread. Only a test's own call to answerNext or failNext sets another answer.
 */
package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.network.IHttpReqTaskListener;

public class HttpReqTask {
	private static final String UNPAID = "resp=failure";
	private static final HttpReqTask sInstance = new HttpReqTask();

	private static String sNextReply = UNPAID;
	private static String sNextError = null;

	public static HttpReqTask getInstance() {
		return sInstance;
	}

	public void query(QueryReq req, final IHttpReqTaskListener listener) {
		final String reply = sNextReply;
		final String error = sNextError;
		sNextReply = UNPAID;
		sNextError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onNetErorr(-1, error);
				} else {
					listener.callback(reply);
				}
			}
		});
	}

	/**
	 * For a test's own call: the reply to the next query, which may be null.
	 */
	public static void answerNext(String reply) {
		sNextReply = reply;
	}

	/**
	 * For a test's own call: the next query fails with a network error.
	 */
	public static void failNext(String errMsg) {
		sNextError = errMsg;
	}
}
