/*
 * Turns a location into a short place label for display. getSubLocality asks the platform Geocoder
 * for one address and takes its sub-locality, locality or postal code. Only when that lookup threw
 * the "service not available" error and gave no address does it fall back to
 * reverseGeocodeMapQuest, which queries a remote JSON endpoint. Every failed path ends with the
 * unknown_location string resource.
 */
package com.welbenix.android.viewpoint;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder {
	
	private static final String KEY_STATUS_CODE = "statuscode";
	private static final String KEY_MESSAGES = "messages";
	private static final String KEY_RESULTS = "results";
	private static final String KEY_LOCATIONS = "locations";
	private static final String KEY_ADMIN_AREA5 = "adminArea5";
	private static final String KEY_INFO = "info";
	private static final String KEY_POSTAL_CODE = "postalCode";
	private static Geocoder geocoder;
	
    private static final String REVERSE_URL = "/geocoding/v1/reverse?key=YOUR_MAPQUEST_API_KEY&location=";
	/**
	 * US symbols keep the decimal point a dot in any locale, so 48.1372 formats as 48.137200.
	 */
	private static DecimalFormat COORD_FORMAT = new DecimalFormat("##0.000000", new DecimalFormatSymbols(Locale.US));
    
	
	public static String reverseGeocodeMapQuest(Context context, Location loc) {
		String result, city, postalCode;
		StringBuffer queryString = new StringBuffer(ElevationService.serviceHost() + REVERSE_URL);
		queryString.append(COORD_FORMAT.format(loc.getLatitude()))
		.append(',')
		.append(COORD_FORMAT.format(loc.getLongitude()));
		
		HttpJsonPoster poster = new HttpJsonPoster();
		// A null reply means the request failed and leads to the unknown_location string.
		JSONObject json = poster.postJson( queryString.toString() );   	
		
		if( json != null ) {
			try {
				JSONObject info = json.getJSONObject(KEY_INFO);
				int code = info.getInt(KEY_STATUS_CODE);
				
				// A non-zero status is only logged; the results are still read.
				if(code != 0) {
					Log.w("GCS", "Status code: " + code);
					JSONArray mesgs = info.getJSONArray(KEY_MESSAGES);
					if(mesgs != null) {
						int k = mesgs.length();
						for(int i=0; i<k; i++)
							Log.w("GCS", "Status message " + i + ": " + mesgs.getString(i));
					}
				}
				
				JSONArray arr = json.getJSONArray(KEY_RESULTS);
				if(arr != null && arr.length() > 0 ) {
					JSONObject first = arr.getJSONObject(0);
					
					arr = first.getJSONArray(KEY_LOCATIONS);
					
					if(arr != null && arr.length() > 0) {
						first = arr.getJSONObject(0);
						// getString throws JSONException when a key is absent; it is caught below
						// and the method returns unknown_location.
						city = first.getString(KEY_ADMIN_AREA5);
						postalCode = first.getString(KEY_POSTAL_CODE);
						
						// City wins over postal code; if both are empty the method falls through
						// to unknown_location.
						if( city != null && city.length() > 0 )
							return city;
						else if( postalCode != null && postalCode.length() > 0 )
							return postalCode;
						}
				}
				
			} 	catch(JSONException jsone) { jsone.printStackTrace(); }
		}

		result = context.getResources().getString(R.string.unknown_location);
		return result;
	}
	
	
	public static String getSubLocality(Context context, Location loc) {
		String result;
		boolean serviceUnavailable = false;
		
		// The shared Geocoder is created once, with the default locale at that moment, under a
		// lock on ElevationService.class.
		if(geocoder == null) {
			synchronized(ElevationService.class) {
				if(geocoder == null)
					geocoder = new Geocoder(context, Locale.getDefault()); 
			}
		}
		
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation( loc.getLatitude(), loc.getLongitude(), 1);
		} catch (IOException e) {
			String mesg = e.getMessage();
			// The match is exact apart from case; any other IOException message leaves the
			// fallback off.
			if(mesg != null && mesg.toLowerCase().equals("service not available"))
				serviceUnavailable = true;
			
			e.printStackTrace();
		}
		
        if( addresses != null && addresses.size() > 0 ) {
        	Address ad = addresses.get(0);
        	result = ad.getSubLocality();
        	// Falls back from sub-locality to locality to postal code; if all are null the remote
        	// lookup is not tried.
        	if(result == null)
        		result = ad.getLocality();
        	if(result == null)
        		result = ad.getPostalCode();
        	
        	if(result != null)
        		return result;
        	
        } else if(serviceUnavailable) {
        	return reverseGeocodeMapQuest(context, loc);
        }

        result = context.getResources().getString(R.string.unknown_location);
        return result;
	}
	
}
