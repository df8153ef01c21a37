/*
 * Sets the shared pitch offset back to zero on a dialog click, whichever button was pressed.
 */
package com.welbenix.android.viewpoint;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {
	
	final ResetPitchPreferenceListener listener;
	
	ResetDialogListener(ResetPitchPreferenceListener owner) {
		listener = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		ARView.pitchOffset = 0.0;
	}
	
}
