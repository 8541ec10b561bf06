/*
 * Stand-in for Google Play's in-app billing service (the Play Store app), a billing service that
 * can't be had here. It answers unpaid: billing is supported, a buy request is canceled by the
 * user, nothing is owned, and a consume succeeds. Only a test's own call to Stub.sell or
 * Stub.own makes it sell or own a purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	public static class Stub implements IInAppBillingService {
		private static final int RESULT_OK = 0;
		private static final int RESULT_USER_CANCELED = 1;

		private static PendingIntent sBuyIntent;
		private static final ArrayList<String> sOwnedData = new ArrayList<String>();
		private static final ArrayList<String> sOwnedSignatures = new ArrayList<String>();

		/**
		 * With no Play Store here, every binder is answered by this stand-in.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return new Stub();
		}

		/**
		 * For a test's own call: the next buy request is answered with this buy screen.
		 */
		public static void sell(PendingIntent buyIntent) {
			sBuyIntent = buyIntent;
		}

		/**
		 * For a test's own call: the user owns this purchase until it is consumed.
		 */
		public static synchronized void own(String purchaseData, String signature) {
			sOwnedData.add(purchaseData);
			sOwnedSignatures.add(signature);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle bundle = new Bundle();
			if (sBuyIntent == null) {
				bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			} else {
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putParcelable("BUY_INTENT", sBuyIntent);
				sBuyIntent = null;
			}
			return bundle;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(sOwnedData));
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(sOwnedSignatures));
			return bundle;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (int i = 0; i < sOwnedData.size(); i++) {
				if (sOwnedData.get(i).contains("\"" + purchaseToken + "\"")) {
					sOwnedData.remove(i);
					sOwnedSignatures.remove(i);
					break;
				}
			}
			return RESULT_OK;
		}
	}
}
