/*
 * Handles the outcome of a billing purchase flow for ViewPoint.
 */
package com.welbenix.android.viewpoint;

import com.welbenix.android.viewpoint.billing.BillingResult;
import com.welbenix.android.viewpoint.billing.Purchase;
import com.welbenix.android.viewpoint.billing.PurchaseListener;

class PurchaseResultListener implements PurchaseListener {
	final ViewPoint viewPoint;

	PurchaseResultListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onPurchaseResult(BillingResult result, Purchase purchase) {
		// On failure the result is logged, and the inventory is queried again if billing is
		// ready.
		if (result.isFailure()) {
			viewPoint.logError("" + result);
			if (viewPoint.billing != null && viewPoint.billing.isReady()) {
				// The refreshed inventory is delivered to viewPoint.inventoryListener.
				viewPoint.billing.queryInventoryAsync(viewPoint.inventoryListener);
			}
		} else {
            // Only the premium_upgrade SKU is acted on: it turns on the NON_SETTLEMENT_MASK bits
            // in ARView.selectedIndex, stores the premium flag from onBillingInitialized and posts
            // message 11 to the UI handler.
            if (purchase.getSku().equals("premium_upgrade")) {
				ARView.selectedIndex = ARView.selectedIndex | ARView.NON_SETTLEMENT_MASK;
				viewPoint.isPremium = viewPoint.onBillingInitialized(purchase);
				viewPoint.uiHandler.sendEmptyMessage(11);
			}
		}
	}
}
