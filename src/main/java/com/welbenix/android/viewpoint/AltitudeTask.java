/*
 * Looks up an elevation for a Location off the UI thread, then on the UI thread copies that
 * Location's altitude onto the shared ARView.lastLocation and asks the ARView to refresh.
 */
package com.welbenix.android.viewpoint;

import android.location.Location;
import android.os.AsyncTask;

class AltitudeTask extends AsyncTask<Location, Void, Location> {
	final ARView arView;

	AltitudeTask(ARView arView) {
		this.arView = arView;
	}

	@Override
	protected Location doInBackground(Location... params) {
		return computeAltitude(params);
	}

	@Override
	protected void onPostExecute(Location result) {
		applyAltitude(result);
	}

	/**
	 * Any exception yields null, including the one from an empty params array, so applyAltitude
	 * then changes nothing.
	 */
	protected Location computeAltitude(final Location... params) {
		Location location = null;
		try {
			location = params[0];
			ElevationService.fetchElevation(location);
		} catch (Exception e) {
			// No usable altitude on failure
			location = null;
		}
		return location;
	}

	protected void applyAltitude(final Location location) {
		// Both checks are needed: null means the lookup failed, and the static lastLocation may
		// still be unset.
		if (location != null && ARView.lastLocation != null) {
			ARView.lastLocation.setAltitude(location.getAltitude());
			arView.refreshAltitude();
		}
	}
}
