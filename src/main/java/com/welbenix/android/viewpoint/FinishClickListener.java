/*
 * Dialog button listener that finishes the ViewPoint activity on any click, whichever button was
 * pressed.
 */
package com.welbenix.android.viewpoint;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final ViewPoint viewPoint;
	
	FinishClickListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
   		viewPoint.finish();
	}
}
