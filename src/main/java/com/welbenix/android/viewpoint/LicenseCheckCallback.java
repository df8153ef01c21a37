/*
 * Handles an inventory query result: on failure it retries, by reinitialising billing when the
 * response is 3 or otherwise re-querying, and after repeated failures marks billing ready so the
 * app proceeds. On success it resets the counter and derives premium status from the
 * "premium_upgrade" purchase.
 */
package com.welbenix.android.viewpoint;

import com.welbenix.android.viewpoint.billing.BillingResult;
import com.welbenix.android.viewpoint.billing.Inventory;
import com.welbenix.android.viewpoint.billing.Purchase;
import com.welbenix.android.viewpoint.billing.QueryInventoryListener;

class LicenseCheckCallback implements QueryInventoryListener {
	
	final ViewPoint viewPoint;
	private int callCount;
	
	LicenseCheckCallback(ViewPoint owner) {
		viewPoint = owner;
		callCount = 0;
	}

	public void onQueryInventoryFinished(BillingResult verificationInfo, Inventory products) {
		
		++callCount;
		int errorCode;
		
		if (verificationInfo.isFailure()) {
			viewPoint.logError("QIF: " + verificationInfo);
			// On failure, retry up to five times
			if (callCount < 5) {
				errorCode = verificationInfo.getResponse();
				if (errorCode == 3) {
					viewPoint.initBilling();
				}
				else if (viewPoint.billing != null	&& viewPoint.billing.isReady()) {
					viewPoint.billing.queryInventoryAsync(viewPoint.inventoryListener);
				}
			}
			else {
				// Give up after repeated failures and let the user continue.
				viewPoint.billingReady = true;
			}
		}
		else {
			// Reset so later failures get a fresh set of retries.
			callCount = 0;
			viewPoint.showUpgradeItem = true;
			Purchase item = products.getPurchase("premium_upgrade");
			viewPoint.isPremium = viewPoint.onBillingInitialized(item);
		}
		
	}
	
}
