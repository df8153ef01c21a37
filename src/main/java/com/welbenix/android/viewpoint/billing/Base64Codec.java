/*
 * Decodes with DEFAULT flags and turns the platform's IllegalArgumentException for bad input into
 * the checked Base64Exception, keeping its message.
 */
package com.welbenix.android.viewpoint.billing;

import android.util.Base64;

/**
 * Hands Base64 decoding on to android.util.Base64.
 */
public class Base64Codec {
	public static byte[] decode(String text) throws Base64Exception {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64Exception(e.getMessage());
		}
	}
}
