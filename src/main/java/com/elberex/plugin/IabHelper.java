/*
 * Binds to Google Play's billing service and wraps its calls for in-app items: setup, buying,
 * consuming and listing owned purchases. startSetup must run first, because every other call goes
 * through the mService it fills when the connection arrives; dispose unbinds and clears it. Buying
 * starts Play's screen through the caller's activity and is closed by handleActivityResult, which
 * matches the stored request code. Consuming and listing run on new worker threads and report to
 * their listeners there, with outcomes wrapped in IabResult as Play's codes or this class's
 * negative ones.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3). The purchase signatures are
 * checked by the game's verify server, not here.
 */
public class IabHelper {
	/**
	 * These are Play's own response codes; the negative IABHELPER_ values belong to this class,
	 * for failures before Play answers, and stand apart from Play's codes 0 to 8 in
	 * getResponseDesc.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	/**
	 * These are the bundle keys of Play's answers; the purchase data list and the signature list
	 * are read in pairs by index.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String LOG_TAG = "IabHelper";
	private static final int API_VERSION = 3;

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Holds the request code of the buy flow in progress; handleActivityResult matches against it
	 * and clears it to 0.
	 */
	private int mPurchaseRequestCode;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Binds to the billing service and checks that it supports in-app items; the listener hears
	 * the outcome on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Play dropped the connection, and the field stays null until onServiceConnected
				// runs again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Asks whether API version 3 supports the inapp type for this package; 0
					// reports success, and any other code goes to the listener with the
					// not-supported message.
					int response = mService.isBillingSupported(API_VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
									: "Billing v3 is not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no connection callback will come, so the listener is told
		// here, synchronously, with code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Only a connection made by startSetup is unbound; a second call finds both fields null
		// and does nothing more.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
	}

	/**
	 * Asks Google Play for the buy screen and starts it for requestCode; its result comes back
	 * through the activity's onActivityResult. A refusal goes to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
					sku, ITEM_TYPE_INAPP, extraData);
			// A missing code counts as OK, as getResponseCode decides.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before Play's screen starts so that handleActivityResult can recognise its
			// result.
			mPurchaseRequestCode = requestCode;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Ends the purchase flow started for requestCode. The caller reads and reports the purchase
	 * itself, so nothing is reported here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mPurchaseRequestCode) {
			return false;
		}
		// Cleared so that a repeat of the same result is not taken as the purchase again; after
		// this, only a request code of 0 matches.
		mPurchaseRequestCode = 0;
		return true;
	}

	/**
	 * RESPONSE_CODE of the intent, given as an int or a long; none means OK.
	 */
	public int getResponseCodeFromIntent(Intent i) {
		Bundle extras = i.getExtras();
		return getResponseCode(extras == null ? null : extras.get(RESPONSE_CODE));
	}

	/**
	 * Play may send the code as an Integer or a Long; a Long is narrowed by cast, and any other
	 * type gives -1002.
	 */
	private static int getResponseCode(Object o) {
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		Log.e(LOG_TAG, "Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	public static String getResponseDesc(int code) {
		// Codes 0 to 8 get a text; any other code, such as -1001, gives "Unknown response -1001".
		switch (code) {
		case 0:
			return "OK";
		case 1:
			return "User canceled";
		case 2:
			return "Service unavailable";
		case 3:
			return "Billing unavailable";
		case 4:
			return "Item unavailable";
		case 5:
			return "Developer error";
		case 6:
			return "Error";
		case 7:
			return "Item already owned";
		case 8:
			return "Item not owned";
		default:
			return "Unknown response " + code;
		}
	}

	/**
	 * Consumes the purchase on a worker thread; the listener hears the outcome there.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The service is read once here, so a dispose while the thread runs does not change the
		// binder the thread uses.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = service.consumePurchase(API_VERSION, mContext.getPackageName(),
							purchase.getToken());
					result = new IabResult(response, "Consume of sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Remote exception while consuming sku " + purchase.getSku());
				}
				// The listener is called on the worker thread in both outcomes, so a listener that
				// touches views would have to post to the main thread itself.
				listener.onConsumeFinished(purchase, result);
			}
		}).start();
	}

	/**
	 * Lists the owned purchases on a worker thread; the listener hears them there.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(),
							ITEM_TYPE_INAPP, null);
					// Only the inapp type is asked for, with a null continuation token, so the
					// listing covers the first page of Play's answer.
					int response = getResponseCode(owned.get(RESPONSE_CODE));
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onQueryInventoryFinished(new IabResult(response,
								"Error refreshing inventory."), null);
						return;
					}
					ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
					ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
					Inventory inv = new Inventory();
					// Purchase data and signatures share an index; Inventory keeps one entry per
					// SKU, so a later duplicate replaces the earlier one.
					for (int i = 0; i < purchases.size(); i++) {
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
					}
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Inventory refresh successful."), inv);
				} catch (RemoteException e) {
					listener.onQueryInventoryFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Remote exception while refreshing inventory."), null);
				} catch (JSONException e) {
					listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE,
							"Error parsing JSON response while refreshing inventory."), null);
				}
			}
		}).start();
	}
}
