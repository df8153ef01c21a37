/*
 * When the sliding drawer closes, shows the given layout again and resumes ViewPoint's augmented
 * view.
 */
package com.welbenix.android.viewpoint;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	final ViewPoint viewPoint;
	final RelativeLayout layout;

	DrawerCloseListener(ViewPoint viewPoint, RelativeLayout layout) {
		this.viewPoint = viewPoint;
		this.layout = layout;
	}

	@Override
	public void onDrawerClosed() {
		layout.setVisibility(View.VISIBLE);
		viewPoint.augmentedView.resume();
	}
}
