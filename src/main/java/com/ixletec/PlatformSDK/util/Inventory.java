/*
 * Unconsumed purchases keyed by SKU. Only classes in this package can add to it, and a later
 * purchase of the same SKU replaces the earlier one.
 */
package com.ixletec.PlatformSDK.util;

import java.util.HashMap;
import java.util.Map;

//已拥有（未消费）的商品
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
