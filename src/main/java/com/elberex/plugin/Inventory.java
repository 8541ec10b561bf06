package com.elberex.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the user owns, by SKU, in the order Google Play listed them.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
