package com.welbenix.android.viewpoint;

import android.view.View;

class LongitudeIncrementListener implements View.OnClickListener {
	final ViewPoint viewPoint;

	LongitudeIncrementListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View v) {
		ARView.pitchOffset += 5.0;
	}
}
