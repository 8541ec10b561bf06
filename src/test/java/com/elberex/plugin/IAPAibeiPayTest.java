/*
 * IAPAibeiPay is checked with freshly generated RSA key pairs, one for the app and one for the
 * server side. Each pay call's outgoing signed parameters are read back, and answers are queued on
 * FenteNix so that every outcome (offline, cancel, success, bad or empty signature, error code)
 * shows up as an "IAPManager" message to Unity. QueryPayResult's callback and retry timing are
 * driven through HttpReqTask answers and virtual looper time.
 */
package com.elberex.plugin;

import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.logged;
import static com.elberex.TestSupport.online;
import static com.elberex.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elberex.TestSupport;
import com.fentenix.utils.RSAHelper;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.sdk.main.FenteNix;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPAibeiPayTest {
	/**
	 * The same order is used for every pay call and must come back unchanged as the signed
	 * transdata.
	 */
	private static final String ORDER = "{\"waresid\":1,\"cporderid\":\"c-1\",\"price\":6}";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The app's private key signs outgoing orders, and the server's public key checks answers. A
	 * matching answer must therefore be signed with the server's private key.
	 */
	private IAPAibeiPay init(String appPrivateKey, String serverPublicKey) {
		IAPAibeiPay pay = new IAPAibeiPay(activity);
		pay.init("IAPManager", "{\"AibeiAppID\":\"app-1\",\"AibeiPublicKey\":\"" + serverPublicKey
				+ "\",\"AibeiAppPrivateKey\":\"" + appPrivateKey + "\",\"AibeiOrientation\":\"1\"}");
		idle();
		return pay;
	}

	/**
	 * Builds an answer in the same transdata/sign/signtype form as the outgoing parameters, signed
	 * with the given private key.
	 */
	private static String signValue(String transdata, String privateKey) throws Exception {
		return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(RSAHelper.signForPKCS1(transdata, privateKey), "UTF-8") + "&signtype=RSA";
	}

	@Test
	public void initCallsTheSdkAndLogsWrongInfo() {
		// Placeholder keys are enough for init, which only logs the app id and orientation. A body
		// that is not JSON is logged as wrong developer info.
		init("key", "key");
		assertTrue(logged("FenteNix", "init appId app-1, orientation 1"));
		new IAPAibeiPay(activity).init("IAPManager", "not json");
		assertTrue(logged("IAPAibeiPay", "Developer info is wrong!"));
	}

	@Test
	public void payResults() throws Exception {
		String[] app = TestSupport.rsaKeys();
		String[] server = TestSupport.rsaKeys();
		IAPAibeiPay pay = init(app[0], server[1]);
		// The offline call fails at once. The online call after it, with no answer queued, is
		// reported as a cancel.
		online(false);
		pay.pay(ORDER);
		online(true);
		pay.pay(ORDER);
		idle();
		String params = FenteNix.lastParams();
		// 10 is the length of "transdata=", so the substring is the encoded order up to "&sign=".
		// The 6 on the next line skips "&sign=" the same way.
		String transdata = URLDecoder.decode(params.substring(10, params.indexOf("&sign=")), "UTF-8");
		String signed = URLDecoder.decode(params.substring(params.indexOf("&sign=") + 6, params.indexOf("&signtype=")), "UTF-8");
		assertEquals(ORDER, transdata);
		assertTrue(RSAHelper.verify(transdata, app[1], signed));

		// A server-signed answer succeeds and an app-signed one fails the signature check. An
		// empty value is reported as a missing sign value, and code -101 is a cancel.
		Object[][] answers = { { 0, signValue("{\"result\":0}", server[0]) }, { 0, signValue("{\"result\":0}", app[0]) },
				{ 0, "" }, { -101, null } };
		for (Object[] answer : answers) {
			FenteNix.answerNext((Integer) answer[0], (String) answer[1], "answer");
			pay.pay(ORDER);
			idle();
		}
		assertEquals(Arrays.asList("IAPManager.OnPayFail(网络不可用)", "IAPManager.OnPayCancel(取消支付)",
				"IAPManager.OnPaySuccess(pay success)", "IAPManager.OnPayFail(sign error)",
				"IAPManager.OnPayFail(sign value is null)", "IAPManager.OnPayCancel(pay cancel)"), sent());

		// A key that cannot be parsed makes signing fail, and that becomes the seventh message,
		// which starts with "pay error : ".
		init("not a key", server[1]).pay(ORDER);
		idle();
		assertTrue(sent().get(6).startsWith("IAPManager.OnPayFail(pay error : "));
	}

	@Test
	public void queryPayResultAnswers() {
		final List<String> heard = new ArrayList<String>();
		QueryPayResultCallback callback = new QueryPayResultCallback() {
			public void onSuccess() { heard.add("success"); }
			public void onFailure() { heard.add("failure"); }
			public void onNetworkError() { heard.add("network"); }
		};
		QueryPayResult query = new QueryPayResult(activity);
		// The replies map in order to failure, success and network error. The last, a JSON status,
		// triggers no callback, so three entries are heard.
		String[] replies = { "resp=failure", "resp=success", null, "{\"status\":\"2\"}" };
		for (String reply : replies) {
			HttpReqTask.answerNext(reply);
			query.queryPayResult(false, "order-1", 6, callback);
			idle();
		}
		assertEquals(Arrays.asList("failure", "success", "network"), heard);

		HttpReqTask.failNext("timeout");
		query.queryPayResult(false, "order-1", 6, callback);
		// After a failed request, nothing is reported within 4999 ms. The callback fires when the
		// clock reaches 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertEquals(3, heard.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("failure", heard.get(3));

		// Offline all along: the first query and its three retries fail, then polling stops.
		QueryPayResult offline = new QueryPayResult(activity);
		HttpReqTask.failNext("timeout");
		offline.queryPayResult(false, "order-2", 6, callback);
		// Each retry is set up to fail before the next 5000 ms step is run. A final wait past the
		// last retry gives one network callback and nothing more.
		for (int retry = 0; retry < 3; retry++) {
			HttpReqTask.failNext("timeout");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(Arrays.asList("network"), heard.subList(4, heard.size()));
	}
}
