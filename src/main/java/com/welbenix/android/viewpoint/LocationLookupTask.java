/*
 * Looks up a location from a list in the background and turns it into a CUSTOM place marker on the
 * ARView. onPreExecute cancels the task when no network is available. doInBackground asks
 * ElevationService for a Location built from params[0] and stores the reverse-geocoded
 * sub-locality in its provider field. onPostExecute then adds the marker or shows a toast.
 */
package com.welbenix.android.viewpoint;

import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

class LocationLookupTask extends AsyncTask<List, Void, Location> {
	final ARView owner;
	
	LocationLookupTask(ARView owner) {
		this.owner = owner;
	}

	@Override
	protected Location doInBackground(List... params) {
		return computeLocation(params);
	}

	@Override
	protected void onPostExecute(Location result) {
		deliverLocation(result);
	}

	@Override
	protected void onPreExecute() {
		if (!ViewPointHelper.isNetworkAvailable())  {
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
			// marker or elevation toast follows.
			cancel(true);
			Toast.makeText(owner.activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
		}
	}

	protected Location computeLocation(List... params) {
		Location loc = null;
		// Any exception from the elevation lookup or the geocoder becomes a null result, which
		// deliverLocation reports with a toast.
		try {
			loc = ElevationService.fetchElevations(params[0]);
			if (loc != null) {
				loc.setProvider(ReverseGeocoder.getSubLocality(owner.activity, loc));
			}
		} catch (Exception e) {
			loc = null;
		}
		return loc;
	}

	protected void deliverLocation(Location result) {
		// A null result or a false getUseElevationService() only shows a toast. Otherwise a CUSTOM marker is
		// built from the last known location and the result.
		if (result == null || !owner.app.getUseElevationService())
			Toast.makeText(owner.activity, R.string.elevation_service_unavailable, Toast.LENGTH_LONG).show();
		else {
			owner.addMarker(new PlaceMarkerView(owner.activity, ARView.lastLocation, result, PlaceType.CUSTOM));
		}
	}
}
