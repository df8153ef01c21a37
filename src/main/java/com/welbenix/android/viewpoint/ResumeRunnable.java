/*
 * Same action as FlashAnimationStarter; the animation field is read when it runs.
 */
package com.welbenix.android.viewpoint;

/**
 * Runnable that starts viewPoint's GPS flash animation when run.
 */
class ResumeRunnable implements Runnable {
	final ViewPoint viewPoint;

	ResumeRunnable(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.gpsFlashAnimation.start();
	}
}
