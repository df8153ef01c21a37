/*
 * When the sliding menu opens, cancels any pending long press on the augmented view and hides the
 * arrows.
 */
package com.welbenix.android.viewpoint;

import com.slidingmenu.lib.SlidingMenu;

class MenuOpenedListener implements SlidingMenu.OnOpenedListener {

	final ViewPoint activity;
	
	MenuOpenedListener(ViewPoint activity) {
		this.activity = activity;
	}
	
	@Override
	public void onOpened() {
        activity.augmentedView.cancelPendingLongPress();
        activity.hideArrows();
	}
}
