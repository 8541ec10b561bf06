/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: a share request.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;

	/**
	 * Whether the request carries a text or an image.
	 */
	abstract boolean hasContent();
}
