// Stand-in for the map view balloons library, written from the app's calls: see README, stubs/.
package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Stand-in for mapviewballoons' TapControlledMapView (not served by any registry under this
 * package): a MapView that hands a single tap which no overlay took to its OnSingleTapListener.
 */
public class TapControlledMapView extends MapView {
	private OnSingleTapListener singleTapListener;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	protected boolean onUntakenTap(MotionEvent e) {
		// A double tap does not zoom in this stub, unlike the library's TapControlledMapView,
		// which zooms in on a double tap.
		return singleTapListener != null && singleTapListener.onSingleTap(e);
	}
}
