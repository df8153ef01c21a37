/*
 * Map overlay that feeds map touch events into its own GestureDetector and relays each gesture
 * callback to an optional listener, set by constructor or setter. With no listener each callback
 * does nothing, and the boolean ones return false.
 */
package com.welbenix.android.viewpoint;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class GestureOverlay extends Overlay implements GestureDetector.OnGestureListener {
	
    private GestureDetector gestureDetector = new GestureDetector(this);
    private GestureDetector.OnGestureListener gestureListener;
	
    public GestureOverlay() {
    }
    
    public GestureOverlay(GestureDetector.OnGestureListener gestureListener) {
    	this();
    	setGestureListener(gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // The detector's result decides whether the overlay consumes the touch.
        return this.gestureDetector.onTouchEvent(event);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		// Only onDown and onFling pass the listener's return value on.
		return (gestureListener != null ? gestureListener.onDown(e) : false);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return (gestureListener != null ? gestureListener.onFling(e1, e2, velocityX, velocityY) : false);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	    if (gestureListener != null)
	    	gestureListener.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
	    if (gestureListener != null)
	    	gestureListener.onScroll(e1, e2, distanceX, distanceY);
		// The listener's result is ignored here, so the overlay never reports a scroll as handled.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (gestureListener != null)
			gestureListener.onShowPress(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (gestureListener != null)
			gestureListener.onSingleTapUp(e);
		// Taps likewise always return false, whatever the listener returns.
		return false;
	}

	public boolean isLongPressEnabled() {
		return gestureDetector.isLongpressEnabled();
	}

	public void setLongPressEnabled(boolean longPressEnabled) {
		gestureDetector.setIsLongpressEnabled(longPressEnabled);
	}

	public GestureDetector.OnGestureListener getGestureListener() {
		return gestureListener;
	}

	public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}
}
