/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: Weibo's answer to a share.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public String transaction;
	public int errCode;
	public String errMsg;
}
