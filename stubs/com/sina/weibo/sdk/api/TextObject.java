/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: a text.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;

	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
