// Stand-in for the map view balloons library, written from the app's calls: see README, stubs/.
package com.readystatesoftware.maps;

import android.view.MotionEvent;

/**
 * Stand-in for mapviewballoons' OnSingleTapListener (not served by any registry under this
 * package): told of a single tap on a TapControlledMapView.
 */
public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
