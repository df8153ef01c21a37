/*
 * Stores the min and max chosen on a range seek bar as the AR view's distance percentages, shows
 * progress, and schedules UPDATE_MAP two seconds later on the uptime clock.
 */
package com.welbenix.android.viewpoint;

import android.os.SystemClock;

class SelectionCallback implements ResultCallback<Integer> {

	final ViewPoint viewPoint;

	SelectionCallback(ViewPoint viewPoint) {
		super();
		this.viewPoint = viewPoint;
	}

	@Override
	public void onResult(RangeSeekBar<Integer> rangeSeekBar, Integer min, Integer max) {
		ARView.minDistancePercent = min;
		ARView.maxDistancePercent = max;

		viewPoint.augmentedView.showProgress();
		viewPoint.uiHandler.sendEmptyMessageAtTime(MessageCodes.UPDATE_MAP, 
				SystemClock.uptimeMillis() + 2000);
	}
}
