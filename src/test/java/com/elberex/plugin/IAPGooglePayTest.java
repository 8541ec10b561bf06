/*
 * IAPGooglePay runs against a real Unity3DMainActivity and a local HTTP server that plays the
 * verification endpoint and answers with the current value of result. A purchase's return is
 * simulated through the activity's result callback with GOOGLEPAYREQUEST. The test checks the
 * verify request body, the Unity messages for success and failure, consumption after success, and
 * replay of missed orders. Billing setup finishes only after the main looper runs, so calls made
 * before idle() hit the not-set-up paths.
 */
package com.elberex.plugin;

import static com.elberex.TestSupport.await;
import static com.elberex.TestSupport.awaitSent;
import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.logged;
import static com.elberex.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.elberex.cat.Unity3DMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IAPGooglePayTest {
	private ActivityController<Unity3DMainActivity> controller;
	private Unity3DMainActivity activity;
	private HttpServer server;
	/**
	 * The server handler appends from its own thread while the test reads, so a thread-safe list
	 * is used.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Set by the test and read by the server thread, so the field is volatile. "1" makes
	 * verification pass.
	 */
	private volatile String result = "1";
	private String url;

	@Before
	public void start() throws Exception {
		Unity3DMainActivity.getOnActivityResultListeners().clear();
		Unity3DMainActivity.getOnActivityDestroyListeners().clear();
		controller = Robolectric.buildActivity(Unity3DMainActivity.class).setup();
		activity = controller.get();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Records each request body and answers with {"Result": result}.
		server.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] reply = ("{\"Result\":\"" + result + "\"}").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/verify";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * No idle() here, so tests can act before billing setup has had a chance to finish.
	 */
	private IAPGooglePay init() {
		IAPGooglePay pay = new IAPGooglePay(activity);
		pay.setDebugMode(true);
		pay.init("IAPManager", "{\"GooglePayPublicKey\":\"key\"}");
		return pay;
	}

	/**
	 * The order travels as the purchase's developerPayload, and the verify request is built from
	 * that payload.
	 */
	private static String purchase(String payload) throws Exception {
		return new JSONObject().put("productId", "gems").put("purchaseToken", "token-1")
				.put("developerPayload", payload).toString();
	}

	/**
	 * Feeds back a purchase result as the billing flow would, with response code 0, a signature
	 * and the purchase JSON.
	 */
	private void deliver(int resultCode, String order) throws Exception {
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "signature-1")
				.putExtra("INAPP_PURCHASE_DATA", purchase(order));
		shadowOf(activity).callOnActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, resultCode, data);
	}

	@Test
	public void initRegistersListenersAndDestroyDisposes() {
		IAPGooglePay pay = init();
		idle();
		assertTrue(Unity3DMainActivity.getOnActivityResultListeners().contains(pay));
		assertTrue(Unity3DMainActivity.getOnActivityDestroyListeners().contains(pay));
		controller.pause().stop().destroy();
		// Destroying the activity unbinds exactly one service connection.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void payResults() throws Exception {
		IAPGooglePay pay = init();
		String order = "{\"GoodsID\":\"gems\",\"NotifyURL\":\"" + url + "\"}";
		pay.pay(order);
		idle();
		// The first pay, made before idle(), fails billing setup. The second is refused with
		// response 1 because nothing has been offered through Stub.sell yet.
		pay.pay(order);
		assertEquals("IAPManager.OnPayFail(billing setup failed)", sent().get(0));
		assertEquals("IAPManager.OnPayFail(purchase fail: IabResult: Unable to buy item (response 1: User canceled))",
				sent().get(1));

		IInAppBillingService.Stub.sell(PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		pay.pay(order);
		assertEquals(IAPGooglePay.GOOGLEPAYREQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		deliver(Activity.RESULT_OK, order);
		awaitSent("IAPManager.OnPaySuccess(pay success!)");
		// The verify body holds the order without NotifyURL as "content", plus the Base64 purchase
		// JSON and its signature. Flag 0 is Base64.DEFAULT.
		JSONObject body = new JSONObject(received.get(0));
		assertEquals("gems", body.getJSONObject("content").getString("GoodsID"));
		assertTrue(!body.getJSONObject("content").has("NotifyURL"));
		assertEquals(purchase(order), new String(android.util.Base64.decode(body.getString("purchase"), 0)));
		assertEquals("signature-1", body.getString("signature"));
		await(() -> logged("IAPGooglePay", "Consumption successful"));

		// A Result of "0" from the server turns the next delivery into a verify failure. A
		// cancelled activity result is reported as response -1005.
		result = "0";
		deliver(Activity.RESULT_OK, order);
		awaitSent("IAPManager.OnPayFail(google pay verify faile)");
		deliver(Activity.RESULT_CANCELED, order);
		awaitSent("IAPManager.OnPayFail(purchase fail: IabResult: User canceled. (response -1005: Unknown response -1005))");
	}

	@Test
	public void missedOrdersAreVerifiedAndConsumed() throws Exception {
		IAPGooglePay pay = init();
		// Called before setup, it only logs. Once idle() has run and a purchase is owned, the
		// missed order is sent to the verify URL and consumed.
		pay.processMissedOrder();
		assertTrue(logged("IAPGooglePay", "google play not setup success"));
		idle();
		IInAppBillingService.Stub.own(purchase("{\"GoodsID\":\"gems\"}"), "signature-1");
		pay.setVerifyURL(url);
		pay.processMissedOrder();
		IInAppBillingService.Stub play = new IInAppBillingService.Stub();
		// Waits until a fresh query lists no owned purchases, meaning the missed order has been
		// consumed.
		await(() -> play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		assertEquals("gems", new JSONObject(received.get(0)).getJSONObject("content").getString("GoodsID"));
	}
}
