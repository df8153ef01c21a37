/*
 * Checked exception holding only a message; Base64Codec.decode throws it.
 */
package com.welbenix.android.viewpoint.billing;

public class Base64Exception extends Exception {
	public Base64Exception(String message) {
		super(message);
	}
}
