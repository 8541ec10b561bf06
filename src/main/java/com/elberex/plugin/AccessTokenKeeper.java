package com.elberex.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences, so that a later share does not
 * sign in again.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_elberex_weibo";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/**
	 * The kept token, or null where none was kept.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, null);
		return token == null ? null : new Oauth2AccessToken(token);
	}
}
