/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: what a message carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

	/**
	 * Whether there is anything to share.
	 */
	public abstract boolean checkArgs();
}
