/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: an image, sent by its path.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
