/*
 * Copies a list row's check box state into its PlaceMarkerView item each time the box is clicked.
 */
package com.welbenix.android.viewpoint;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
	final MarkerListAdapter adapter;
	final CheckBox checkBox;
	final PlaceMarkerView item;
	
	CheckBoxClickListener(MarkerListAdapter adapter, CheckBox checkBox, PlaceMarkerView item ) {
		this.adapter = adapter;
		this.checkBox = checkBox;
		this.item = item;
	}
	
    @Override
    public void onClick(View v) {
    	// A CheckBox toggles before its click listener runs, so isChecked already gives the new
    	// state.
    	item.setChecked(checkBox.isChecked());  	
    }
}
