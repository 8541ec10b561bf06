/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: a message around one media object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
