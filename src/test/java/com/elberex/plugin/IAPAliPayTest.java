/*
 * IAPAliPay is checked with generated merchant and Alipay RSA key pairs. init copies the developer
 * info into PartnerConfig. Each pay call reports back off the main thread, so every step waits for
 * its Unity message with awaitSent, which keeps running the looper. Replies queued on PayTask
 * choose each outcome, and the order string PayTask last received is checked for content and
 * merchant signature.
 */
package com.elberex.plugin;

import static com.elberex.TestSupport.awaitSent;
import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.logged;
import static com.elberex.TestSupport.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elberex.TestSupport;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPAliPayTest {
	/**
	 * productID and orderID must show up in the signed order as subject and out_trade_no.
	 */
	private static final String ORDER = "{\"productPrice\":\"6\",\"productID\":\"gems\",\"orderID\":\"o-1\",\"notifyUrl\":\"\"}";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private IAPAliPay init(String merchantPrivateKey, String alipayPublicKey) {
		IAPAliPay pay = new IAPAliPay(activity);
		pay.init("IAPManager", "{\"AlipayPartner\":\"2088\",\"AlipaySeller\":\"shop@mail.example\",\"AlipayRsaPrivate\":\""
				+ merchantPrivateKey + "\",\"AlipayPublic\":\"" + alipayPublicKey + "\"}");
		idle();
		return pay;
	}

	/**
	 * Builds a reply whose result content is signed with the given key. Only a reply signed with
	 * the Alipay private key passes verification.
	 */
	private static String answer(int status, String signingKey) throws Exception {
		String content = "partner=\"2088\"&out_trade_no=\"o-1\"&success=\"true\"";
		return "resultStatus={" + status + "};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ RSAHelper.signForPKCS1(content, signingKey) + "\"}";
	}

	@Test
	public void initFillsPartnerConfigAndLogsWrongInfo() {
		init("private", "public");
		assertEquals("2088", PartnerConfig.PARTNER);
		assertEquals("shop@mail.example", PartnerConfig.SELLER);
		assertEquals("private", PartnerConfig.RSA_PRIVATE);
		assertEquals("public", PartnerConfig.RSA_ALIPAY_PUBLIC);
		new IAPAliPay(activity).init("IAPManager", "not json");
		assertTrue(logged("IAPAliPay", "Developer info is wrong!"));
	}

	@Test
	public void payResults() throws Exception {
		String[] merchant = TestSupport.rsaKeys();
		String[] alipay = TestSupport.rsaKeys();
		IAPAliPay pay = init(merchant[0], alipay[1]);
		online(false);
		pay.pay(ORDER);
		// Offline, pay fails with the network message. Online with no queued reply, it reports a
		// cancel.
		awaitSent("IAPManager.OnPayFail(网络不可用)");

		online(true);
		pay.pay(ORDER);
		awaitSent("IAPManager.OnPayCancel(取消支付)");
		String order = PayTask.lastOrderInfo();
		// The signed content is everything before "&sign=". 7 skips `&sign="`, and the signature
		// is URL-decoded before it is checked against the merchant public key.
		String content = order.substring(0, order.indexOf("&sign="));
		String signed = URLDecoder.decode(order.substring(order.indexOf("&sign=\"") + 7, order.indexOf("\"&sign_type=")), "UTF-8");
		assertTrue(content.contains("&out_trade_no=\"o-1\"&subject=\"gems\""));
		assertTrue(RSAHelper.verify(content, merchant[1], signed));

		// Status 9000 with an Alipay signature succeeds, the same status with a merchant signature
		// fails verification, and status 4000 is a plain failure.
		PayTask.answerNext(answer(9000, alipay[0]));
		pay.pay(ORDER);
		awaitSent("IAPManager.OnPaySuccess(支付成功)");
		PayTask.answerNext(answer(9000, merchant[0]));
		pay.pay(ORDER);
		awaitSent("IAPManager.OnPayFail(签名验证失败)");
		PayTask.answerNext("resultStatus={4000};memo={};result={}");
		pay.pay(ORDER);
		awaitSent("IAPManager.OnPayFail(支付失败)");

		// A merchant key that cannot be parsed ends with "remote call failed".
		init("not a key", alipay[1]).pay(ORDER);
		awaitSent("IAPManager.OnPayFail(remote call failed)");
	}
}
