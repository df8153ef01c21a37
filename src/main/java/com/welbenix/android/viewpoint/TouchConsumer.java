/*
 * Touch listener that returns true for every event, so the view it is set on consumes all touches
 * and its own touch handling never runs.
 */
package com.welbenix.android.viewpoint;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumer implements View.OnTouchListener {

	final ViewPoint viewPoint;

	TouchConsumer(ViewPoint viewPoint) {
		super();
		this.viewPoint = viewPoint;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
