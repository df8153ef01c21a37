/*
 * Reacts to the end of in-app billing setup: a failure is logged and viewPoint.billingReady is
 * set; a success starts an asynchronous inventory query answered by viewPoint.inventoryListener.
 */
package com.welbenix.android.viewpoint;

import com.welbenix.android.viewpoint.billing.BillingResult;
import com.welbenix.android.viewpoint.billing.OnIabSetupFinishedListener;

class BillingSetupListener implements OnIabSetupFinishedListener {
	final ViewPoint viewPoint;

	BillingSetupListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onIabSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			// There was a problem.
			viewPoint.logError("Problem setting up in-app billing: " + result);
			viewPoint.billingReady = true;
		} else if (viewPoint.billing != null && viewPoint.billing.isSetupDone()) {
			// Check the user's inventory
			viewPoint.billing.queryInventoryAsync(viewPoint.inventoryListener);
		}
	}
}
