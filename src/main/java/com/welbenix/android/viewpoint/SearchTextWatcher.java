/*
 * Hooks a search field to the marker list. Only onTextChanged acts, and it passes the whole
 * current text to the adapter's filter; the before and after hooks are empty.
 */
package com.welbenix.android.viewpoint;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the marker list as the search text changes.
 */
class SearchTextWatcher implements TextWatcher {
	final MarkerListActivity activity;

	SearchTextWatcher(MarkerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filter.filter works off the UI thread and publishes its results later, so the list
		// updates after this returns.
		activity.adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
