package com.elberex.plugin;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs Alipay orders with the merchant's RSA private key.
 */
public class SignUtils {

	private static final String LOG_TAG = "SignUtils";
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1withRSA";

	/**
	 * Returns the Base64 SHA1withRSA signature of the UTF-8 content, or null when the Base64
	 * PKCS#8 key does not parse.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			Log.e(LOG_TAG, "sign failed", e);
		}
		return null;
	}
}
