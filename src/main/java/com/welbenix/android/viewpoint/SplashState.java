/*
 * Public, mutable splashShowing flag that other code reads and writes directly.
 */
package com.welbenix.android.viewpoint;

/**
 * Holds one flag per ViewPoint; it starts as false.
 */
class SplashState  {
	final ViewPoint viewPoint;
	 
	public boolean splashShowing;
	
	SplashState(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
		this.splashShowing = false;
	}
}
