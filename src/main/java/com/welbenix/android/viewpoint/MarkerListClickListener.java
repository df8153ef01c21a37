/*
 * Clears every selection in the owning activity's list adapter whenever the attached view is
 * clicked.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class MarkerListClickListener implements View.OnClickListener {
	
	final MarkerListActivity activity;
	
	MarkerListClickListener(MarkerListActivity owner) {
		activity = owner;
	}
	
	public void onClick(View view) {
		activity.adapter.deselectAll();
	}
	
}
