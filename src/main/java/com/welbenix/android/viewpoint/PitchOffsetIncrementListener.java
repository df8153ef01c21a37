/*
 * Click handler that changes the static, shared ARView.pitchOffset.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class PitchOffsetIncrementListener implements View.OnClickListener {
	final ViewPoint viewPoint;

	PitchOffsetIncrementListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View v) {
		// Adds 5 per click with no upper bound; three clicks from 0 give 15.
		ARView.pitchOffset += 5.0;
	}
}
