/*
 * Click handler that changes the static ARView.pitchOffset, which is shared by all ARView
 * instances.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class PitchOffsetDecrementListener implements View.OnClickListener {
	final ViewPoint viewPoint;

	PitchOffsetDecrementListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View v) {
		// Lowers ARView's pitch offset by 5 per click, with no lower bound.
		ARView.pitchOffset -= 5.0;
	}
}
