/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: a share of a text and an image.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	boolean hasContent() {
		return multiMessage != null
				&& ((multiMessage.textObject != null && multiMessage.textObject.checkArgs())
				|| (multiMessage.imageObject != null && multiMessage.imageObject.checkArgs()));
	}
}
