/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: a message of one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
