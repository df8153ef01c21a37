/*
 * Maps sku to Purchase. A second purchase with the same sku replaces the first, and an unknown sku
 * gives null.
 */
package com.welbenix.android.viewpoint.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that an inventory query found, by sku.
 */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
