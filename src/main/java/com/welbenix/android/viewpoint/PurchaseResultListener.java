package com.welbenix.android.viewpoint;

import com.welbenix.android.viewpoint.util.BillingResult;
import com.welbenix.android.viewpoint.util.Purchase;
import com.welbenix.android.viewpoint.util.PurchaseListener;

class PurchaseResultListener implements PurchaseListener {
	final ViewPoint viewPoint;

	PurchaseResultListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onPurchaseResult(BillingResult result, Purchase purchase) {
		// On failure the result is logged, and the purchase flow is launched again if billing is
		// ready.
		if (result.isFailure()) {
			viewPoint.logError("" + result);
			if (viewPoint.billing != null && viewPoint.billing.isReady()) {
				viewPoint.billing.launchPurchase(viewPoint.purchaseListener);
			}
		} else {
            if (purchase.getSku().equals("premium_upgrade")) {
				// The premium SKU adds the non-settlement bit to the selected layers, then sends
				// UI message 11.
				ARView.selectedIndex = ARView.selectedIndex | ARView.NON_SETTLEMENT_MASK;
				viewPoint.isPremium = viewPoint.onBillingInitialized(purchase);
				viewPoint.uiHandler.sendEmptyMessage(11);
			}
		}
	}
}
