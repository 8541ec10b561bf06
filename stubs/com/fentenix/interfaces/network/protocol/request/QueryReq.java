/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: a query for an order's pay result. The stand-in pay server answers every order alike,
 * so the order id is not kept.
 */
package com.fentenix.interfaces.network.protocol.request;

public class QueryReq {
	public QueryReq(String orderId) {
	}
}
