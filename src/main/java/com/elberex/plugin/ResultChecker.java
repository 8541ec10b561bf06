/*
 * Finds the parts of PayTask's answer by searching for their tags, and checks the result's RSA
 * signature against PartnerConfig.RSA_ALIPAY_PUBLIC, which must hold a Base64 X.509 key before
 * checkSign runs.
 */
package com.elberex.plugin;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads PayTask's answer, "resultStatus={…};memo={…};result={…}", and checks the signature of
 * its result with Alipay's public key.
 */
public class ResultChecker {

	private static final String LOG_TAG = "ResultChecker";
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	public int getResultStatus() {
		// Takes the text between "resultStatus={" and the next "}"; for
		// "resultStatus={9000};memo={}" that is 9000, and text that is not a number makes parseInt
		// throw.
		return Integer.parseInt(getValue("resultStatus={", "}"));
	}

	/**
	 * 9000 with success="true" in the result.
	 */
	public boolean isPayOK() {
		return getResultStatus() == 9000 && getResult().contains("success=\"true\"");
	}

	/**
	 * The result's sign="…" over the text before &sign_type=: 2 when it holds, 1 when it fails,
	 * 0 when there is nothing to check.
	 */
	public int checkSign() {
		String result = getResult();
		int signTypeStart = result.indexOf("&sign_type=");
		int signStart = result.indexOf("sign=\"");
		if (signTypeStart < 0 || signStart < 0) {
			return RESULT_INVALID_PARAM;
		}
		// The signed content is everything before &sign_type=; for a=1&sign_type="RSA"&sign="S"
		// the content is a=1 and the sign is S, read up to the next quote.
		String content = result.substring(0, signTypeStart);
		String sign = result.substring(signStart + "sign=\"".length(),
				result.indexOf("\"", signStart + "sign=\"".length()));
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					android.util.Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, android.util.Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			if (signature.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "check sign failed", e);
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	private String getResult() {
		int start = mResult.indexOf("result={");
		if (start < 0) {
			return "";
		}
		// Ends at the last } of the whole answer, so braces inside the result stay in it; an
		// answer with no result tag gives the empty string.
		return mResult.substring(start + "result={".length(), mResult.lastIndexOf("}"));
	}

	private String getValue(String startTag, String endTag) {
		int start = mResult.indexOf(startTag) + startTag.length();
		return mResult.substring(start, mResult.indexOf(endTag, start));
	}
}
