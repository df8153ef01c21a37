/*
 * Each click adds one degree to ARView's static headingOffset and wraps at 360, so 359 becomes 0.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class RotateClickListener implements View.OnClickListener {
	final ViewPoint viewPoint;
	
	RotateClickListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View v) {
		ARView.headingOffset = (ARView.headingOffset + 1.0d) % 360.0;			
	}
}
