/*
 * Callback taking a BillingResult together with the Purchase it concerns.
 */
package com.welbenix.android.viewpoint.billing;

public interface PurchaseListener {
	void onPurchaseResult(BillingResult result, Purchase purchase);
}
