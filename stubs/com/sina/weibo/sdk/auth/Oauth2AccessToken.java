/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: an access token.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	public static final String KEY_ACCESS_TOKEN = "access_token";

	private final String mToken;

	public Oauth2AccessToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * The token of a sign-in's answer, or null where it holds none.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		String token = bundle == null ? null : bundle.getString(KEY_ACCESS_TOKEN);
		return TextUtils.isEmpty(token) ? null : new Oauth2AccessToken(token);
	}
}
