package com.welbenix.android.viewpoint;

import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

/** Executes location discovery and reverse geocoding asynchronously. */
class LocationTask extends AsyncTask<Location, Void, Location> {
    
    /**
     * This view supplies the activity and the application state for both callbacks.
     */
    final ARView owner;

    /**
     * Instantiates a new task.
     * @param owner owner view
     */
    LocationTask(final ARView owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Location doInBackground(final Location... params) {
        // AsyncTask runs this on a worker thread, and only the first location is used.
        return findLocation(params);
    }

    @Override
    protected void onPostExecute(final Location result) {
        // AsyncTask runs this on the UI thread, so showing a toast and changing views is allowed
        // here.
        onLocationFound(result);
    }

    /** Finds the location or null if can't do it. */
    protected Location findLocation(final Location... params) {
        Location location = null;
        try {
            // With no argument or a null one, the exception below leads to a null result.
            location = params[0];
            // default name in case the network is unavailable
            location.setProvider(owner.activity.getResources().getString(R.string.unknown_location));
            if (ViewPointHelper.isNetworkAvailable()) {
                // When the elevation lookup returns null, the original location is kept. The
                // provider field then holds the name returned by the reverse geocoder.
                location = ElevationService.fetchElevation(params[0]);
                if (location == null) {
                    location = params[0];
                }
                if (location != null) {
                    location.setProvider(ReverseGeocoder.getSubLocality(owner.activity, location));
                }
            }
        } catch (Exception e) {
            // Any failure is reported as null, which onLocationFound shows as the network being
            // unavailable.
            location = null;
        }
        return location;
    }

    /** Adds a marker or sets the manual location if found, or warns the user otherwise. */
    protected void onLocationFound(final Location location) {
        if (location != null) {
            // In show-only mode, or with the overlay off, the result becomes the manual location
            // instead of a new marker.
            if (MarkerOverlay.showOnlyFlag || !owner.app.overlayEnabled) {
                owner.setManualLocation(location);
            } else {
                owner.addMarker(new PlaceMarkerView(owner.activity, ARView.lastLocation, location, PlaceType.CUSTOM));
            }
        } else {
            Toast.makeText(owner.activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }
}
