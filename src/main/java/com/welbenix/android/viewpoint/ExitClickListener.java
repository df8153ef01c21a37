/*
 * A dialog button handler that calls finish() on the ViewPoint given at construction, whichever
 * button was pressed.
 */
package com.welbenix.android.viewpoint;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final ViewPoint viewPoint;
	
	ExitClickListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		viewPoint.finish();
	}
};
