package com.elberex.plugin;

/**
 * The merchant's Alipay settings, filled by IAPAliPay.init from the game's developer info.
 */
public class PartnerConfig {
	// 合作者身份ID
	public static String PARTNER = "";
	// 收款支付宝账号
	public static String SELLER = "";
	// 商户私钥，Base64 PKCS#8
	public static String RSA_PRIVATE = "";
	// 支付宝公钥，Base64 X.509
	public static String RSA_ALIPAY_PUBLIC = "";
}
