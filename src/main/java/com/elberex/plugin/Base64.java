package com.elberex.plugin;

/**
 * Base64 text for the purchase data that goes to the verify server.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * The same standard Base64 text as encode: both go to the verify server in the same field.
	 */
	public static String encodeGoogle(byte[] source) {
		return encode(source);
	}
}
