/*
 * Runs on the looper it was created on. The ARView records pressing, downX and downY, and this
 * handler consumes that press when the delayed message arrives.
 */
package com.welbenix.android.viewpoint;

import android.os.Handler;
import android.os.Message;

/**
 * Only message 2 is handled; other what values are ignored.
 */
class LongPressHandler extends Handler {
	final ARView owner;

	LongPressHandler(ARView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// still pressing after the delay: show the label at the press point
			if (owner.pressing && ARView.lastLocation != null) {
				owner.addMarkerAtTouch(owner.downX, owner.downY);
			}
			// pressing is cleared whether or not the label was shown.
			owner.pressing = false;
			break;
		}
	}
}
