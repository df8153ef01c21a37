/*
 * Ties a toggle to the static ARView.filtering flag. Each change refreshes the ViewPoint's
 * overlays through updateOverlays(false).
 */
package com.welbenix.android.viewpoint;

import android.widget.CompoundButton;

class TouchFilterToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ViewPoint viewPoint;
	
	TouchFilterToggleListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also resets ARView.targetBearing to -1 before the overlays are updated.
		ARView.filtering = isChecked;
		if (!isChecked)
			ARView.targetBearing = -1.0f;
		// Runs on both check and uncheck, after the static fields hold their new values.
		viewPoint.updateOverlays(false);
	}
};
