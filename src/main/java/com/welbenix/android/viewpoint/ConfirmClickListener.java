/*
 * A dialog button listener that holds a ViewPointHelper, a ViewPoint and a message. Any click,
 * whichever button was pressed, starts a LogCollectTask that is handed this listener.
 */
package com.welbenix.android.viewpoint;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ViewPoint viewPoint;
	final ViewPointHelper outer;
	final String message;
	
	ConfirmClickListener(ViewPointHelper outer, ViewPoint viewPoint, String message) {
		this.outer = outer;
		this.viewPoint = viewPoint;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new LogCollectTask(this).execute(new Void[0]);
	}
};
