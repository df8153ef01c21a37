/*
 * Stops viewPoint.gpsFlashAnimation when run.
 */
package com.welbenix.android.viewpoint;

class MediaStopper implements Runnable {
	final ViewPoint viewPoint;

	MediaStopper(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.gpsFlashAnimation.stop();
	}
}
