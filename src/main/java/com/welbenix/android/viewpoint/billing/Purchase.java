/*
 * Immutable sku and response code; Inventory keys each Purchase by getSku.
 */
package com.welbenix.android.viewpoint.billing;

/**
 * One purchased item: its sku and the purchase's response code (0 while it is owned).
 */
public class Purchase {
	final String sku;
	final int responseCode;

	public Purchase(String sku, int responseCode) {
		this.sku = sku;
		this.responseCode = responseCode;
	}

	public String getSku() {
		return sku;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
