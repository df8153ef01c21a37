package com.readystatesoftware.maps;

import android.view.MotionEvent;

/**
 * Stand-in for mapviewballoons' OnSingleTapListener (not served by any registry under this
 * package): told of a single tap on a TapControlledMapView.
 */
public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
