/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: the listener of a request to its pay server.
 */
package com.fentenix.network;

public interface IHttpReqTaskListener {
	void callback(String result);

	void onNetErorr(int statusCode, String errMsg);
}
