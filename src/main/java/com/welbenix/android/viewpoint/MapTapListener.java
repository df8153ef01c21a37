/*
 * Single-tap handler for the map: any tap closes every open balloon on the ViewPoint's redOverlay
 * and returns true to mark the tap consumed.
 */
package com.welbenix.android.viewpoint;

import android.view.MotionEvent;

import com.readystatesoftware.maps.OnSingleTapListener;

class MapTapListener implements OnSingleTapListener {
	final ViewPoint viewPoint;
	
	MapTapListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public boolean onSingleTap(MotionEvent event) {
		viewPoint.redOverlay.hideAllBalloons();
		return true;
	}
};
