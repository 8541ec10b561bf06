/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: what hears Weibo's answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	public interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
