package com.welbenix.android.viewpoint;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {
	
	final ResetPitchPreferenceListener dialog;
	
	ResetDialogListener(ResetPitchPreferenceListener owner) {
		dialog = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		GlobalState.pitchOffset = 0.0;
	}
	
}
