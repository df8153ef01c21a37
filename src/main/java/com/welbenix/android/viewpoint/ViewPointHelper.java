/*
 * Static utilities backed by one process-wide context: getInstance(Context) must run first, since
 * every helper that reads appContext or density fails or returns 0 before then. Preference helpers
 * map list-entry strings to pixel sizes, sensor rates and filter levels, each with a middle
 * default for unknown text. The distance helpers format meters for display or turn them into
 * degree spans on a sphere of radius 6371 km. Camera helpers find the back camera and align its
 * preview; the AGPS pair keeps a last-refresh time in the default shared preferences.
 */
package com.welbenix.android.viewpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.welbenix.android.viewpoint.billing.AgpsPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Application-wide helpers: units, sensors, camera, network and the about dialog.
 */
class ViewPointHelper {

	/**
	 * Mean earth radius in meters; one degree of latitude is 6371000 × π / 180 ≈ 111,195 m.
	 */
	private static final double EARTH_RADIUS = 6371000.0;
	/**
	 * 86,400,000 ms; the long type makes any product with it long.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	/**
	 * Epoch milliseconds of the last AGPS refresh; a missing key reads as 0.
	 */
	private static final String PREF_AGPS_TIME = "PREF_AGPS_TIME";

	private static ViewPointHelper instance;
	/**
	 * Kept by reset(), so tasks still running can use it.
	 */
	static Context appContext;
	/**
	 * Display density factor from the first getInstance call, for example 2.0 on an xhdpi screen.
	 */
	static float density;
	int mode;

	/**
	 * Makes the one instance on the first call and starts ApkCopyTask on it.
	 */
	static ViewPointHelper getInstance(Context context) {
		// Later calls ignore their context, so appContext and density keep their first values
		// until reset.
		if (instance == null) {
			// Holds the application context rather than the activity, so the static field does not
			// keep an activity alive.
			appContext = context.getApplicationContext();
			density = context.getResources().getDisplayMetrics().density;
			instance = new ViewPointHelper();
			new ApkCopyTask().execute(appContext);
		}
		return instance;
	}

	/**
	 * Null before the first getInstance(Context) call and after reset.
	 */
	static ViewPointHelper getInstance() {
		return instance;
	}

	/**
	 * The next getInstance(Context) captures appContext and density again and starts another
	 * ApkCopyTask.
	 */
	static void reset() {
		instance = null;
	}

	static float dpToPx(float dp) {
		// At density 2.0, 16 dp gives 32 px.
		return dp * density;
	}

	static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active or the active one is not yet connected.
		return info != null && info.isConnected();
	}

	static int parseInt(String value) {
		try {
			// Trims first, so " 42 " gives 42, while "4.2" or "" give 0; value must not be null.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double parseDouble(String value, double fallback) {
		try {
			// "3.5" gives 3.5; unparsable text such as "abc" gives fallback.
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static boolean isImperialUnit(String unit) {
		// Exact, case-sensitive match: "MI" or "km" count as metric.
		return "mi".equals(unit) || "ft".equals(unit);
	}

	boolean isImperialCountry() {
		// Read on every call, so a locale change applies at once; a locale with no country gives
		// "" and false.
		String country = Locale.getDefault().getCountry();
		return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
	}

	/**
	 * Label text size in pixels for a font-size list entry.
	 */
	static int textSizeFromPref(String value) {
		// Small is 12 dp, large is 22 dp and any other entry 16 dp. Adding 0.5 before the cast
		// rounds to the nearest pixel: at density 2.625, 12 dp is 31.5, which gives 32 px.
		float dp = 16;
		if (value.equals(appContext.getString(R.string.small))) {
			dp = 12;
		} else if (value.equals(appContext.getString(R.string.large))) {
			dp = 22;
		}
		return (int) (dpToPx(dp) + 0.5f);
	}

	/**
	 * SensorManager rate for a sensor-speed list entry.
	 */
	static int sensorRateFromPref(String value) {
		// Entries are compared with the current localized strings; anything other than slow or
		// fast gets the UI rate.
		if (value.equals(appContext.getString(R.string.slow))) {
			return SensorManager.SENSOR_DELAY_NORMAL;
		} else if (value.equals(appContext.getString(R.string.fast))) {
			return SensorManager.SENSOR_DELAY_GAME;
		}
		return SensorManager.SENSOR_DELAY_UI;
	}

	/**
	 * ARView filter level (0 to 2) for a damping list entry.
	 */
	static int filterLevelFromPref(String value) {
		if (value.equals(appContext.getString(R.string.low))) {
			return 0;
		} else if (value.equals(appContext.getString(R.string.high))) {
			return 2;
		}
		// Unknown text falls to the middle level.
		return 1;
	}

	/**
	 * For example 12345 m gives "12.3 km" in long form and "12 km" in short form.
	 */
	static String formatDistance(double meters, boolean longForm) {
		boolean imperial = ((ViewPointApplication) appContext).getUseImperial();
		// In imperial mode the same 12345 m is about 7.67 mi, so "7.7 mi" or "8 mi"; Locale.US
		// always uses a dot as the decimal point.
		double value = imperial ? meters / 1609.344 : meters / 1000.0;
		return String.format(Locale.US, longForm ? "%.1f %s" : "%.0f %s", value, imperial ? "mi" : "km");
	}

	/**
	 * Whole meters or feet, for example "1085 m".
	 */
	static String formatAltitude(double meters, boolean longForm) {
		boolean imperial = ((ViewPointApplication) appContext).getHeightImperial();
		// Imperial mode shows 1085 m as "3560 ft" (1085 / 0.3048 ≈ 3559.7, rounded).
		return String.format(Locale.US, "%.0f %s", imperial ? meters / 0.3048 : meters, imperial ? "ft" : "m");
	}

	/**
	 * Distance to the horizon from the altitude, kept within the display and search radius
	 * settings.
	 */
	static double horizonDistance(double altitude) {
		ViewPointApplication app = (ViewPointApplication) appContext;
		// Negative altitudes count as sea level, which gives 0 before the floor below applies.
		double h = Math.max(0, altitude);
		// Horizon distance on a sphere: at 1000 m, √(2 × 6371000 × 1000 + 1000²) ≈ 112,885 m; the
		// minimum search radius is a floor.
		double distance = Math.max(Math.sqrt(2 * EARTH_RADIUS * h + h * h), app.getMinSearchRadius());
		// A positive search radius caps the result and wins over the floor when it is smaller; 0
		// or less means no cap.
		if (app.getSearchRadius() > 0) {
			distance = Math.min(distance, app.getSearchRadius());
		}
		return distance;
	}

	/**
	 * Degrees of latitude spanned by meters north-south.
	 */
	static double degreesOfLatitude(double latitude, double meters) {
		// 111,195 m gives about 1 degree.
		return Math.toDegrees(meters / EARTH_RADIUS);
	}

	/**
	 * Degrees of longitude spanned by meters east-west at the latitude.
	 */
	static double degreesOfLongitude(double latitude, double meters) {
		// At latitude 60°, cos is 0.5, so 111,195 m spans about 2 degrees; the span grows without
		// bound toward the poles.
		return Math.toDegrees(meters / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
	}

	/**
	 * Reads to end of stream into a buffer sized exactly to the data, on the heap or direct as
	 * asked. Position 0 with the limit at the end lets the caller read it at once; the stream
	 * stays open.
	 */
	static ByteBuffer readFully(InputStream is, boolean direct) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();
		ByteBuffer result = direct ? ByteBuffer.allocateDirect(data.length) : ByteBuffer.allocate(data.length);
		result.put(data);
		result.position(0);
		return result;
	}

	static Sensor findRotationSensor() {
		SensorManager sm = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no rotation-vector sensor.
		return sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	/**
	 * Returns the first back-facing camera id, or -1 on a device without one.
	 */
	static int findBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return -1;
	}

	static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		// Sensor orientation 90 with the display at ROTATION_270 gives (90 − 270 + 360) % 360 =
		// 180; adding 360 keeps the left operand non-negative.
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
	}

	/**
	 * Asks the GPS provider to refresh its assistance data when forced or when the last refresh is
	 * over a day old.
	 */
	static void downloadAgps(boolean force) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		long now = System.currentTimeMillis();
		// A missing timestamp reads as 0, so the first call always refreshes; after that it
		// refreshes at most once per 24 h unless forced.
		if (force || now - prefs.getLong(PREF_AGPS_TIME, 0) > DAY_MS) {
			LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			// The timestamp below is saved after both commands, whatever they achieve.
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
			AgpsPrefs.saveEditor(prefs.edit().putLong(PREF_AGPS_TIME, now));
		}
	}

	static boolean isAgpsStale(int days) {
		long time = PreferenceManager.getDefaultSharedPreferences(appContext).getLong(PREF_AGPS_TIME, 0);
		// For days = 3, the time is stale after 259,200,000 ms; days × DAY_MS is computed as a
		// long.
		return time == 0 || System.currentTimeMillis() - time > days * DAY_MS;
	}

	/**
	 * NameNotFoundException from getPackageInfo is passed on to the caller.
	 */
	AlertDialog createAboutDialog(final ViewPoint viewPoint) throws PackageManager.NameNotFoundException {
		String version = viewPoint.getPackageManager().getPackageInfo(viewPoint.getPackageName(), 0).versionName;
		// message carries the version and device details to the confirm step, while the about text
		// shows only name and version.
		final String message = "ViewPoint " + version + ", " + Build.MANUFACTURER + " " + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE;
		AlertDialog.Builder builder = new AlertDialog.Builder(viewPoint);
		builder.setTitle(R.string.app_name);
		builder.setMessage(viewPoint.getString(R.string.app_name) + " " + version);
		builder.setPositiveButton(R.string.ok, null);
		// Each press builds and shows a new yes/no dialog; No only closes it, and Yes hands
		// message to ConfirmClickListener.
		builder.setNeutralButton(R.string.send_log, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder confirm = new AlertDialog.Builder(viewPoint);
				confirm.setTitle(R.string.send_log);
				confirm.setMessage(R.string.send_log_message);
				confirm.setNegativeButton(R.string.no, null);
				confirm.setPositiveButton(R.string.yes, new ConfirmClickListener(ViewPointHelper.this, viewPoint, message));
				confirm.show();
			}
		});
		return builder.create();
	}
}
