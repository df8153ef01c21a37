/*
 * Fills in location altitudes by building a MapQuest elevation profile URL from coordinates,
 * posting it through HttpJsonPoster and parsing the JSON reply. Both fetch methods log a nonzero
 * info status code and its messages, but still read the elevationProfile array and write its
 * height entries into the given locations with setAltitude. A null reply or any JSONException
 * yields null.
 */
package com.welbenix.android.viewpoint;

import android.location.Location;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElevationService {
	private static final String STATUS_CODE_KEY = "statuscode";
	private static final String ELEVATION_PROFILE_KEY = "elevationProfile";
	private static final double NO_DATA_ALTITUDE = -32768.0;
	private static final String HEIGHT_KEY = "height";
	private static final String INFO_KEY = "info";
	private static final String MESSAGES_KEY = "messages";
	private static final String SERVICE_URL = "/elevation/v1/profile?shapeFormat=raw&key=YOUR_MAPQUEST_API_KEY&latLngCollection=";

	/**
	 * Formats with six fixed decimals and a '.' separator whatever the device locale, so 47.5
	 * becomes 47.500000 and -3.25 becomes -3.250000.
	 */
	private static DecimalFormat coordinateFormat = new DecimalFormat("##0.000000", new DecimalFormatSymbols(Locale.US));

	/**
	 * Scheme and host of the MapQuest server, read from the system property
	 * viewpoint.mapquest.host each time a URL is built.
	 */
	static String serviceHost() {
		return System.getProperty("viewpoint.mapquest.host", "https://open.mapquestapi.com");
	}

	/**
	 * Sets the altitudes of the given locations from the elevation service.
	 * 
	 * @param locationsToSet
	 * @return the first location whose altitude was raised, else the last location updated,
	 *         or null on failure
	 */
	public static Location fetchElevations(List<Location> locationsToSet) {
		StringBuffer buffer = new StringBuffer(serviceHost() + SERVICE_URL);
		// Each location adds lat,lon followed by a comma, so two points give
		// 47.500000,8.250000,47.600000,8.300000, with a trailing comma.
		for (Location location : locationsToSet) {
			buffer.append(coordinateFormat.format(location.getLatitude()));
			buffer.append(',');
			buffer.append(coordinateFormat.format(location.getLongitude()));
			buffer.append(',');
		}
		HttpJsonPoster httpPoster = new HttpJsonPoster();
		// postJson returns null when no network is available or the request or parse fails, and
		// that case falls through to the null return.
		JSONObject jObj = httpPoster.postJson(buffer.toString());
		try {
			if (jObj != null) {
				// getJSONObject and getInt throw JSONException when a key is missing, and the
				// catch turns that into a null return.
				JSONObject info = jObj.getJSONObject(INFO_KEY);
				int statusCode = info.getInt(STATUS_CODE_KEY);
				if (statusCode != 0) {
					Log.w("ELS", "Status code: " + statusCode);
					JSONArray messages = info.getJSONArray(MESSAGES_KEY);
					if (messages != null) {
						for (int j = 0; j < messages.length(); j++) {
							Log.w("ELS", "Status message " + j + ": " + messages.getString(j));
						}
					}
				}
				// Entries are matched to locationsToSet by index, so the reply must not hold more
				// entries than the list, or get(i) throws.
				JSONArray elevationProfile = jObj.getJSONArray(ELEVATION_PROFILE_KEY);
				Location newLocation = null;
				for (int i = 0; i < elevationProfile.length(); i++) {
					JSONObject elevation = elevationProfile.getJSONObject(i);
					double altitude = elevation.getDouble(HEIGHT_KEY);
					newLocation = locationsToSet.get(i);
					// The first location whose fetched height exceeds its current altitude ends
					// the loop, and locations after it keep their old altitudes.
					if (altitude > newLocation.getAltitude()) {
						newLocation.setAltitude(altitude);
						return newLocation;
					}
					newLocation.setAltitude(altitude);
				}
				// Null when the profile is empty.
				return newLocation;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param locationToSet
	 * @return the location with its altitude set, or null if the service has no data for it
	 */
	public static Location fetchElevation(Location locationToSet) {
		StringBuffer buffer = new StringBuffer(serviceHost() + SERVICE_URL);
		buffer.append(coordinateFormat.format(locationToSet.getLatitude()));
		buffer.append(',');
		buffer.append(coordinateFormat.format(locationToSet.getLongitude()));
		HttpJsonPoster httpPoster = new HttpJsonPoster();
		JSONObject jObj = httpPoster.postJson(buffer.toString());
		if (jObj != null) {
			try {
				JSONObject info = jObj.getJSONObject(INFO_KEY);
				int statusCode = info.getInt(STATUS_CODE_KEY);
				if (statusCode != 0) {
					Log.w("ELS", "Status code: " + statusCode);
					JSONArray messages = info.getJSONArray(MESSAGES_KEY);
					if (messages != null) {
						for (int j = 0; j < messages.length(); j++) {
							Log.w("ELS", "Status message " + j + ": " + messages.getString(j));
						}
					}
				}
				JSONArray elevationProfile = jObj.getJSONArray(ELEVATION_PROFILE_KEY);
				// An empty profile returns the location with its altitude untouched.
				if (0 < elevationProfile.length()) {
					JSONObject elevation = elevationProfile.getJSONObject(0);
					double altitude = elevation.getDouble(HEIGHT_KEY);
					// A height equal to NO_DATA_ALTITUDE returns null and leaves the location's
					// altitude unchanged.
					if (altitude == NO_DATA_ALTITUDE) {
						return null;
					}
					locationToSet.setAltitude(altitude);
				}
				return locationToSet;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
