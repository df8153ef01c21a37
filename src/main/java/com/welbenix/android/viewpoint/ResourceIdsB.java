/*
 * Holds two fixed int resource ids as named constants.
 */
package com.welbenix.android.viewpoint;

public final class ResourceIdsB {
	
	public static final int RES_ID_BASE = 0x7f050000;
	public static final int RES_ID_ALT = 0x7f050001;
}
