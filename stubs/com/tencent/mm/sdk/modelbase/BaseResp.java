/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: WeChat's response to a request.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
