/*
 * Drawer listener, built with a ViewPoint and a layout, whose open callback changes state on both
 * and on a static MarkerOverlay field.
 */
package com.welbenix.android.viewpoint;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
    final ViewPoint viewPoint;
    final RelativeLayout layout;
    DrawerOpenListener(ViewPoint viewPoint, RelativeLayout layout) {
        this.viewPoint = viewPoint;
        this.layout = layout;
    }

    /**
     * Opening the drawer pauses tracking, hides the layout and the arrows, and clears
     * MarkerOverlay.showOnlyFlag.
     */
    @Override
    public void onDrawerOpened() {
        viewPoint.augmentedView.pauseTracking(false);
        // INVISIBLE hides the layout but keeps its space in the layout pass.
        layout.setVisibility(View.INVISIBLE);
        viewPoint.hideArrows();
        // The field is static, so every reader of it sees the change, not only this viewPoint.
        MarkerOverlay.showOnlyFlag = false;
    }
}
