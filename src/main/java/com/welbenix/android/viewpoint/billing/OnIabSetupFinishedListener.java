/*
 * Callback taking the single BillingResult that a setup step reports.
 */
package com.welbenix.android.viewpoint.billing;

public interface OnIabSetupFinishedListener {
	void onIabSetupFinished(BillingResult result);
}
