/*
 * Click listener that opens the options menu of the ViewPoint activity from any view it is set on.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class OptionsMenuClickListener implements View.OnClickListener {

	final ViewPoint viewPoint;

	OptionsMenuClickListener(ViewPoint viewPoint) {
		super();
		this.viewPoint = viewPoint;
	}

	@Override
	public void onClick(View v) {
		viewPoint.openOptionsMenu();
	}
}
