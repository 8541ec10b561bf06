/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: a text.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
