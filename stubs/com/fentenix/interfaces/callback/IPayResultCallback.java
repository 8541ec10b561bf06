/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: the result of a payment.
 */
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
