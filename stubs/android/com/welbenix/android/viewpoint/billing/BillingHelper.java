// Stand-in for the in-app billing service (not rebuilt; it answers unpaid): see README, stubs/.
package com.welbenix.android.viewpoint.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing service's helper (the store's billing service is not rebuilt).
 * It answers unpaid: no item is owned and a purchase ends as cancelled by the user, unless a test
 * itself called markOwnedForTest. Listeners are answered at once.
 */
public class BillingHelper {
	private static final String PREMIUM_SKU = "premium_upgrade";
	private static final Set<String> ownedForTest = new HashSet<String>();
	private boolean setupDone;
	private int purchaseRequestCode = -1;

	public BillingHelper(Context context, String publicKey) {
	}

	/** For tests only: the billing service reports sku as owned from now on. */
	public static void markOwnedForTest(String sku) {
		ownedForTest.add(sku);
	}

	/** For tests only: nothing is owned again. */
	public static void resetForTest() {
		ownedForTest.clear();
		BillingState.status = 0;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public boolean isReady() {
		return setupDone;
	}

	public void queryInventoryAsync(QueryInventoryListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : ownedForTest) {
			inventory.addPurchase(new Purchase(sku, 0));
		}
		BillingState.status = ownedForTest.contains(PREMIUM_SKU) ? 1 : 0;
		listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
	}

	/**
	 * Never starts an activity: the result reaches the listener before this returns, whereas a
	 * real store purchase comes back later through the activity result that is handed to
	 * handleActivityResult.
	 */
	public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		if (ownedForTest.contains(sku)) {
			BillingState.status = ownedForTest.contains(PREMIUM_SKU) ? 1 : 0;
			listener.onPurchaseResult(new BillingResult(0, "Success"), new Purchase(sku, 0));
		} else {
			listener.onPurchaseResult(new BillingResult(1, "User canceled."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == purchaseRequestCode;
	}

	public void dispose() {
		setupDone = false;
	}
}
