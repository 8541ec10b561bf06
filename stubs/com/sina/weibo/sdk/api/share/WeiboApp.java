/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: it stands in for Weibo itself. A send with an empty token signs in first, handing
 * the listener a new access token; a message with neither text nor an image ends in
 * onWeiboException; any other share is answered as sent, by starting the calling activity with
 * the response in its intent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

class WeiboApp implements IWeiboShareAPI {
	private static final String EXTRA_ERRCODE = "weibo_resp_errcode";
	private static final String EXTRA_ERRMSG = "weibo_resp_errmsg";
	private static final String EXTRA_TRANSACTION = "weibo_transaction";

	private final String mAppKey;

	WeiboApp(String appKey) {
		mAppKey = appKey;
	}

	@Override
	public boolean registerApp() {
		return mAppKey != null;
	}

	@Override
	public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener) {
		if (TextUtils.isEmpty(token)) {
			Bundle values = new Bundle();
			values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, UUID.randomUUID().toString());
			listener.onComplete(values);
		}
		if (!request.hasContent()) {
			listener.onWeiboException(new WeiboException("the message has neither text nor an image"));
			return false;
		}
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra(EXTRA_ERRCODE, 0);
		intent.putExtra(EXTRA_TRANSACTION, request.transaction);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
		resp.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResponse(resp);
		return true;
	}
}
