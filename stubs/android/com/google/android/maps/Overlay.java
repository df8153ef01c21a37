// Stand-in for the Google Maps v1 add-on (a renderer, not rebuilt): see README, stubs/.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: something drawn over the map that may take its
 * touches and taps. MapView calls these; by default an overlay draws nothing and takes nothing.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
