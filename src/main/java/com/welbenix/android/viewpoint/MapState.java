package com.welbenix.android.viewpoint;

/**
 * Holds one flag per ViewPoint; it starts as false.
 */
class MapState  {
	final ViewPoint viewPoint;
	 
	public boolean enabled;
	
	MapState(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
		this.enabled = false;
	}
}
