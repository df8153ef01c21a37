/*
 * A single static string shared within the package, null until assigned.
 */
package com.welbenix.android.viewpoint;

class AgpsPrefsHolder {
	static String value;
}
