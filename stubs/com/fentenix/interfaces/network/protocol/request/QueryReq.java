/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: a query for an order's pay result.
 */
package com.fentenix.interfaces.network.protocol.request;

public class QueryReq {
	private final String mOrderId;

	public QueryReq(String orderId) {
		mOrderId = orderId;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
