/*
 * Polls a server for the result of a payment or recharge order and reports it through a
 * QueryPayResultCallback. queryPayResult builds a QueryReq from the order id, creates a listener
 * and sends the first query at once. On a network error the listener uses the handler to send the
 * same request again after a delay, until the retries run out. A reply with a "resp=" prefix ends
 * polling with success or failure.
 */
package com.fentenix.interfaces.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.utils.Logger;

public class QueryPayResult {
	
	/**
	 * With maxRetries 3 and timeoutMillis 5000 from the constructor, an order gets at most four
	 * queries, sent 5 seconds apart when errors occur.
	 */
	int maxRetries = 3;
	private int timeoutSeconds = 5;
	int timeoutMillis ;
	Activity activity;
	String orderId;
	boolean isRecharge ;
	int amount;
	QueryPayResultCallback callback;
	QueryReq queryReq;
	IHttpReqTaskListener listener;
	volatile  int retriesLeft;//总共重试次数
	volatile boolean stopped = false;
	/**
	 * The handler is created without a Looper argument, so it binds to the constructing thread.
	 * Any message it handles resends the stored request with the stored listener.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			sendQuery(queryReq,listener);
		}

	};
	private PreferencesHelper preferencesHelper;
	/**
	 * Build this on a thread that has a Looper, such as the main thread, because the handler field
	 * is bound to that thread. The constructor also sets up timeoutMillis and the retry counter.
	 */
	public QueryPayResult(Activity activity) {
		this.activity = activity;
		preferencesHelper = new PreferencesHelper(activity);
		timeoutMillis = timeoutSeconds * 1000;
		retriesLeft = maxRetries;
	}

	final void sendQuery(QueryReq queryReq,IHttpReqTaskListener listener) {
		// Only the retry path sets stopped, and nothing clears it, so once retries run out every
		// later query on this instance does nothing.
		if(stopped)return;
			HttpReqTask.getInstance().query(queryReq, listener);
	}

	private void createListener(final boolean isRecharge,final Integer amount ,final QueryPayResultCallback callback, final String msg) {
		listener = new IHttpReqTaskListener() {

			@Override
			public void callback(String result) {
				// A null reply reports a network error without scheduling a retry, and it returns
				// before any pending message is cleared.
				if (result == null) {
					callback.onNetworkError();
					return;
				}else {//查询成功
					if (result.startsWith("resp=")) {
						// For example, "resp=success" becomes "success", which leads to onSuccess.
						String resulteResp = result.substring("resp=".length());
						Logger.d("UYPayAPI", "callback()",
								"QueryPayResutl resulteResp=" + resulteResp);
						if ("success".equals(resulteResp)) {//返回支付结果成功
							Logger.d("UYPayAPI", "callback()", "支付成功");
							callback.onSuccess();
						} else if ("failure".equals(resulteResp)
								|| "closed".equals(resulteResp)) {
							callback.onFailure();
						} else if ("waitting".equals(resulteResp)) {
							
						} else {//查询失败
							// Any other word also fails, except "waitting", which gets no callback
							// and schedules no further query.
							callback.onFailure();
						}
					}else{
						// A reply without the prefix is read as JSON and only logged, so the
						// callback hears nothing.
						boolean isSuc = isQuerySuccess(result);
						if(isSuc){
							Logger.d("UYPayAPI", "callback()", "支付成功");
						}else{
							Logger.d("UYPayAPI", "callback()", "支付失败 此处应该为其他渠道的支付结果");
						}
				}
				}
				// Any non-null reply drops a pending retry message.
				handler.removeMessages(0);
			}

			@Override
			public void onNetErorr(int statusCode, String errMsg) {
				// Dropping everything queued first keeps at most one retry waiting; a network error
				// schedules the next query timeoutMillis (5000 ms) later while retries are left,
				// else polling stops and the caller hears of the network error.
				handler.removeCallbacksAndMessages(null);
				// The counter is decremented after the test, so errors see 3, 2 and 1 and retry,
				// and the fourth error sees 0 and stops.
				if (retriesLeft-- > 0) {
					handler.sendEmptyMessageDelayed(0, timeoutMillis);
				} else {
					stopped = true;
					callback.onNetworkError();
				}
			}

			// Returns true only when the "status" string equals "2". Malformed JSON or a missing
			// key throws JSONException and gives false.
			private boolean isQuerySuccess(String result){
				String status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.getString("status");
					if("2".equals(status)){
						return true;
					}
				} catch (JSONException e) {
					return false;
				}
				return false;
			}
			
		};
	}

	/**
	 * Each call replaces the request, listener and callback fields, but it does not reset
	 * retriesLeft or stopped.
	 */
	public void queryPayResult(boolean isRecharge,String orderId,
			int amount,
			QueryPayResultCallback callback) {
		Logger.d("PayActivity", "queryPayResult()", "start query payResult");
		this.isRecharge = isRecharge;
		this.orderId = orderId;
		this.amount = amount;
		this.callback = callback;
		queryReq = new QueryReq(orderId);
		String msg;
		if(isRecharge){
			msg = "正在查询充值结果...";
		}else{
			msg = "正在查询支付结果...";
		}
		createListener(isRecharge,amount,callback,msg);
		sendQuery(queryReq,listener);
	}

}
