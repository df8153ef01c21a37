/*
 * Holds three consecutive int resource ids as named constants.
 */
package com.welbenix.android.viewpoint;

public final class ViewResourceIds2 {

	public static final int RES_ID_FIRST = 0x7f0a0000;
	public static final int RES_ID_SECOND = 0x7f0a0001;
	public static final int RES_ID_THIRD = 0x7f0a0002;
}
