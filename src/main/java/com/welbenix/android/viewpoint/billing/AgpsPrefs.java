/*
 * Uses apply(): values change in memory at once, the disk write follows later, and no result is
 * reported.
 */
package com.welbenix.android.viewpoint.billing;

import android.content.SharedPreferences;

/**
 * Saves preference edits in the background.
 */
public class AgpsPrefs {
	public static void saveEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
