/*
 * Callback taking a BillingResult together with the Inventory that was built.
 */
package com.welbenix.android.viewpoint.billing;

public interface QueryInventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
