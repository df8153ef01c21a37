/*
 * Replaces Robolectric's LocationManager shadow so that GpsStatus listeners can be added and
 * removed; they are kept in a plain list that tests read through getGpsStatusListeners.
 */
package com.welbenix.android.viewpoint;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host-side correction: Robolectric's LocationManager refuses GpsStatus listeners above API 30,
 * whatever the app's target; a device running the manifest's target SDK 19 keeps them.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationShadow extends ShadowLocationManager {
	/**
	 * Kept in the order they were added; a listener added twice is stored twice, and each remove
	 * drops one copy.
	 */
	private final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		// Returns a copy, so callers can iterate it while listeners are added or removed.
		return new ArrayList<GpsStatus.Listener>(listeners);
	}
}
