package com.welbenix.android.viewpoint;

/**
 * Runnable wrapper so dismissSplash can be posted or scheduled.
 */
class ViewPointUpdater implements Runnable {

	final ViewPoint viewPoint;

	ViewPointUpdater(ViewPoint viewPoint){
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.dismissSplash();
	}
}
