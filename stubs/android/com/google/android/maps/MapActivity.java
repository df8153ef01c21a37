// Stand-in for the Google Maps v1 add-on (a renderer, not rebuilt): see README, stubs/.
package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity (an SDK add-on, not in any registry): a
 * plain Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
