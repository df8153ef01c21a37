/*
 * Keeps the static ARView.selectedIndex bit mask in step with the layer toggle buttons and asks
 * ViewPoint to redraw its overlays after every change.
 */
package com.welbenix.android.viewpoint;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.List;

class LayerToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ViewPoint viewPoint;

	LayerToggleListener(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		int selectedValue = 0;
		// Each layer button maps to one mask bit; an unknown id leaves selectedValue at 0, so no
		// bit changes.
		switch (button.getId()) {
			case R.id.toggleCityButton: selectedValue = ARView.CITY_MASK; break;
			case R.id.toggleTownButton: selectedValue = ARView.TOWN_MASK; break;
			case R.id.toggleVillageButton: selectedValue = ARView.VILLAGE_MASK; break;
			case R.id.toggleHamletButton: selectedValue = ARView.HAMLET_MASK; break;
			case R.id.togglePeakButton: selectedValue = ARView.PEAK_MASK; break;
			case R.id.toggleCastleButton: selectedValue = ARView.CASTLE_MASK; break;
			case R.id.toggleRuinButton: selectedValue = ARView.RUINS_MASK; break;
			case R.id.toggleMonumentButton: selectedValue = ARView.MONUMENT_MASK; break;
			case R.id.toggleCustomButton: selectedValue = ARView.CUSTOM_MASK; break;
			// The all button changes no bit itself; it sets every enabled button in
			// viewPoint.toggleButtons to its own state, and disabled buttons keep theirs.
			case R.id.toggleAllButton: 
				for (ToggleButton b : (List<ToggleButton>) viewPoint.toggleButtons) {
					if(b.isEnabled()) b.setChecked(isChecked);
				}
		    	break;
		}
		if (selectedValue > 0) {
			if (isChecked) {
				ARView.selectedIndex = ARView.selectedIndex | selectedValue;
			} else {
				// Clearing ANDs with the inverted mask, so with selectedIndex 6 and a mask of 2
				// the result is 4.
				ARView.selectedIndex = ARView.selectedIndex & ~selectedValue;
			}
		}
		viewPoint.updateOverlays(false);
	}
}
