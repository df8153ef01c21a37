package com.welbenix.android.viewpoint;

/**
 * Runnable that starts viewPoint's GPS flash animation when run.
 */
class ViewPointStartRunnable implements Runnable {
	final ViewPoint viewPoint;

	ViewPointStartRunnable(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.gpsFlashAnimation.start();
	}
}
