package com.welbenix.android.viewpoint;

import android.os.SystemClock;
import android.view.View;

/**
 * Each click posts another delayed message 3; earlier pending ones are not removed.
 */
class TimedClickListener implements View.OnClickListener {
	final ViewPoint viewPoint;

	TimedClickListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View view) {
		// Set before posting, so the flag is already true when message 3 is handled.
		viewPoint.showHeadingOffset = true;
		// Post message 3 to the UI handler five seconds from now
		viewPoint.uiHandler.sendEmptyMessageAtTime(MessageCodes.HIDE_HEADING_OFFSET,
				SystemClock.uptimeMillis() + 5000L);
	}
}
