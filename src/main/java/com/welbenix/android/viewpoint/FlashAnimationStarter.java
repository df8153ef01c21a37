/*
 * Starts viewPoint.gpsFlashAnimation, read at run time; that field must be set before this runs.
 */
package com.welbenix.android.viewpoint;

/**
 * Wraps the animation start in a Runnable so it can be posted and run later.
 */
class FlashAnimationStarter implements Runnable {
	final ViewPoint viewPoint;

	FlashAnimationStarter(ViewPoint viewPoint) {
		super();
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.gpsFlashAnimation.start();
	}
}
