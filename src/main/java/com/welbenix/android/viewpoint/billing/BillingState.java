/*
 * Static field shared by the whole process; it is 0 until code sets it.
 */
package com.welbenix.android.viewpoint.billing;

/**
 * status is 1 while the premium item is known to be owned, else 0.
 */
public class BillingState {
	public static int status;
}
