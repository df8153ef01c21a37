/*
 * Calls viewPoint.dismissSplash on whichever thread runs it.
 */
package com.welbenix.android.viewpoint;

/**
 * Runnable wrapper so dismissSplash can be posted or scheduled.
 */
class SplashDismisser implements Runnable {

	final ViewPoint viewPoint;

	SplashDismisser(ViewPoint viewPoint){
		this.viewPoint = viewPoint;
	}

	@Override
	public void run() {
		viewPoint.dismissSplash();
	}
}
