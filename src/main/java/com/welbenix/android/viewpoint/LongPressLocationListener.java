/*
 * Turns a long press on the map into a marker: the touch pixel is projected to a map point, given
 * the altitude of the last known location and handed to the augmented view. Every other gesture
 * callback returns false, leaving the event unconsumed.
 */
package com.welbenix.android.viewpoint;

import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

class LongPressLocationListener implements GestureDetector.OnGestureListener {
	final ViewPoint viewPoint;

	LongPressLocationListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		GeoPoint geoPoint = viewPoint.mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
		Location location = new Location("");
		// GeoPoint stores microdegrees, so 47500000 becomes 47.5 degrees.
		location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
		location.setLongitude(geoPoint.getLongitudeE6() / 1E6);
		// ARView.lastLocation must be non-null here, and the marker takes its altitude.
		location.setAltitude(ARView.lastLocation.getAltitude());
		viewPoint.augmentedView.addMarkerAtLocation(location);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
