/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: a request between this app and WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
