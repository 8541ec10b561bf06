/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: the outcome of a pay-result query.
 */
package com.fentenix.interfaces.callback;

public interface QueryPayResultCallback {
	void onSuccess();

	void onFailure();

	void onNetworkError();
}
