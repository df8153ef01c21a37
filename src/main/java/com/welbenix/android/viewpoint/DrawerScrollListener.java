/*
 * Asks ViewPoint to update its overlays, passing true, as soon as the sliding drawer starts
 * moving; the end of a scroll needs no action.
 */
package com.welbenix.android.viewpoint;

import android.widget.SlidingDrawer;

class DrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {
	final ViewPoint viewPoint;

	DrawerScrollListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onScrollEnded() {
	}

	@Override
	public void onScrollStarted() {
		viewPoint.updateOverlays(true);
	}
}
