/*
 * Stand-in for Weibo's SDK (com.sina.weibo.sdk), a sign-in and share service that can't be had
 * here: an image.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	private Bitmap mBitmap;

	public void setImageObject(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public boolean checkArgs() {
		return mBitmap != null;
	}
}
