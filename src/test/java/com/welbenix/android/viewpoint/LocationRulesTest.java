/*
 * Checks how ViewPoint treats GPS fixes, running the real activity in an 800 x 480 landscape
 * configuration. It covers the accuracy limit a first fix must beat, the distance a later fix must
 * move, the GPS level icon and the searching flash driven by satellite reports, and a restart from
 * the last fix. Each fix goes through Device.fix after the looper is advanced 5 s, and the static
 * ARView.lastLocation shows which fix the view accepted. Further tests cover Matrix3 and Vector3
 * arithmetic, the touch-ray offset, and ViewPointHelper's unit formats and horizon distance, with
 * billing reset to unpaid before each test.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.welbenix.android.viewpoint.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The rules a GPS fix passes before it moves the view, and the units and horizon built on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LocationRulesTest {
	/** Degrees of latitude per metre, near enough for the 20 m rule. */
	private static final double METRE = 1 / 111250.0;

	/** A fix after the 5 s the app asks between updates once it has one. */
	private static void fix(double latitude, double longitude, double altitude, float accuracy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Device.fix(latitude, longitude, altitude, accuracy);
	}

	@Before
	public void unpaid() {
		BillingHelper.resetForTest();
	}

	@Test
	public void fixAcceptanceAndGpsLevel() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the elevation service off, an accepted height comes only from the GPS height and
		// the geoid grid, which the 414 - 54.56 check relies on.
		prefs.edit().putBoolean("PREF_SENSOR_USE_ELEVATION_SERVICE", false).commit();
		ActivityController<ViewPoint> controller = Robolectric.buildActivity(ViewPoint.class).setup();
		ViewPoint viewPoint = controller.get();
		double lat = Device.LATITUDE, lon = Device.LONGITUDE;

		fix(lat, lon, 414, 60);
		assertNull("worse than 50 m is ignored", ARView.lastLocation);
		assertEquals(1, viewPoint.gpsLevelDrawable.getLevel());
		assertEquals(View.VISIBLE, viewPoint.gpsLevelView.getVisibility());
		assertEquals(View.GONE, viewPoint.gpsFlashView.getVisibility());
		fix(lat, lon, 414, 10);
		assertNull("a first fix must beat the 10 m default", ARView.lastLocation);
		assertEquals(2, viewPoint.gpsLevelDrawable.getLevel());
		prefs.edit().putString("PREF_SENSOR_INITIAL_GPS_ACCURACY", "9").commit();
		fix(lat, lon, 414, 0);
		assertNull("unknown accuracy counts as 9, not under 9", ARView.lastLocation);
		assertEquals(3, viewPoint.gpsLevelDrawable.getLevel());

		// Raising the limit to 20 lets a 15 m fix through, and it becomes the first accepted fix.
		prefs.edit().putString("PREF_SENSOR_INITIAL_GPS_ACCURACY", "20").commit();
		fix(lat, lon, 414, 15);
		Location first = ARView.lastLocation;
		assertEquals(lat, first.getLatitude(), 1e-9);
		assertEquals(2, viewPoint.gpsLevelDrawable.getLevel());
		assertEquals("GPS height less the geoid's 54.56 m", 414 - 54.56, first.getAltitude(), 0.05);

		// Once a fix is held, a new one must move more than 20 m and further than its own
		// accuracy: 15 m fails the first rule, 30 m at 40 m accuracy fails the second, and 30 m at
		// 25 m passes both.
		fix(lat + 15 * METRE, lon, 414, 5);
		assertSame("15 m is no move", first, ARView.lastLocation);
		fix(lat + 30 * METRE, lon, 414, 40);
		assertSame("30 m inside a 40 m accuracy is no move", first, ARView.lastLocation);
		fix(lat + 30 * METRE, lon, 414, 25);
		assertNotSame(first, ARView.lastLocation);
		assertEquals(lat + 30 * METRE, ARView.lastLocation.getLatitude(), 1e-9);

		// Satellite reports: searching once 15 s pass without any fix, rejected fixes count as fixes.
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Read from the location manager's shadow; the activity registered this listener during
		// setup.
		GpsStatus.Listener gps = shadowOf(locations).getGpsStatusListeners().get(0);
		// 16 s without a fix is past the 15 s limit, so the next satellite report turns the
		// searching flash on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		gps.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, viewPoint.gpsFlashView.getVisibility());
		// This fix has not moved and is rejected, yet it still counts as a fix for the next
		// satellite report.
		fix(lat + 30 * METRE, lon, 414, 5);
		assertEquals(3, viewPoint.gpsLevelDrawable.getLevel());
		gps.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("locked again", 1, viewPoint.gpsLevelDrawable.getLevel());
		assertEquals(View.GONE, viewPoint.gpsFlashView.getVisibility());
		controller.pause().stop().destroy();

		// A new view starts from the last known fix: the next fix within the limit replaces it
		// even unmoved, later ones have to move.
		controller = Robolectric.buildActivity(ViewPoint.class).setup();
		// The new activity starts from the static last fix left by the previous one.
		Location cached = ARView.lastLocation;
		assertEquals(lat + 30 * METRE, cached.getLatitude(), 1e-9);
		fix(lat + 30 * METRE, lon, 414, 15);
		Location live = ARView.lastLocation;
		assertNotSame(cached, live);
		fix(lat + 30 * METRE, lon, 414, 15);
		assertSame(live, ARView.lastLocation);
		controller.pause().stop().destroy();
	}

	@Test
	public void matrixVectorAndTouchRayMaths() throws Exception {
		// Squaring: the right-hand matrix is the one being overwritten.
		Matrix3 m = new Matrix3();
		m.setValues(2, 0, 0, 1, 1, 0, 0, 0, 1);
		// Squaring must read both operands before writing; the 3 in the result is 1 * 2 + 1 * 1.
		m.multiply(m);
		Matrix3 squared = new Matrix3();
		squared.setValues(4, 0, 0, 3, 1, 0, 0, 0, 1);
		assertEquals(squared, m);

		// Two threads multiplying their own matrices each get their own products.
		boolean[] wrong = new boolean[2];
		Thread[] threads = new Thread[2];
		for (int t = 0; t < 2; t++) {
			final int k = t + 2;
			threads[t] = new Thread(() -> {
				Matrix3 a = new Matrix3(), b = new Matrix3(), product = new Matrix3();
				b.setValues(1, k, 0, 0, 1, 0, 0, 0, 1);
				product.setValues(k, k * k, 0, 0, 1, 0, 0, 0, 1);
				for (int i = 0; i < 200000 && !wrong[k - 2]; i++) {
					a.setValues(k, 0, 0, 0, 1, 0, 0, 0, 1);
					a.multiply(b);
					wrong[k - 2] = !product.equals(a);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertFalse(wrong[0] || wrong[1]);

		// Comparing with a String must give false rather than throw.
		assertNotEquals("another class is not equal", new Vector3(), "0, 0, 0");

		// A touch ray 1000 m east, 1000 m north and 100 m up from a viewer at 400 m.
		Location me = Device.location(Device.LATITUDE, Device.LONGITUDE, 400, 5);
		Vector3 ray = new Vector3();
		// Components are east, up and south: 1000 east, 100 up, and -1000 meaning 1000 north.
		ray.set(1000, 100, -1000);
		Location at = PlaceMarkerView.offsetLocation(me, ray);
		// Expected distance is 1000 * sqrt(2), about 1414 m within 5 m, at a bearing of 45
		// degrees, and the altitude is 400 + 100 = 500.
		assertEquals(1000 * Math.sqrt(2), me.distanceTo(at), 5);
		assertEquals(45, me.bearingTo(at), 0.5);
		assertEquals(500, at.getAltitude(), 1e-9);
	}

	@Test
	public void unitFormatsAndHorizonClamp() {
		ViewPointApplication app = (ViewPointApplication) RuntimeEnvironment.getApplication();
		ViewPointHelper.reset();
		ViewPointHelper.getInstance(app);
		app.setUseImperial(false);
		app.setHeightImperial(false);
		// With the flag true a distance keeps one decimal, with it false none; heights come out in
		// whole units either way.
		assertEquals("12.3 km", ViewPointHelper.formatDistance(12345, true));
		assertEquals("12 km", ViewPointHelper.formatDistance(12345, false));
		assertEquals("1085 m", ViewPointHelper.formatAltitude(1085.4, true));
		assertEquals("1085 m", ViewPointHelper.formatAltitude(1085.4, false));
		app.setUseImperial(true);
		// 16093.44 m is exactly 10 miles.
		assertEquals("10.0 mi", ViewPointHelper.formatDistance(16093.44, true));
		assertEquals("10 mi", ViewPointHelper.formatDistance(16093.44, false));
		assertEquals("heights keep their own unit", "1085 m", ViewPointHelper.formatAltitude(1085, true));
		app.setHeightImperial(true);
		// 1085 m is 3559.7 ft, shown as 3560.
		assertEquals("3560 ft", ViewPointHelper.formatAltitude(1085, true));

		// The settings' numbers are stored divided by 1.1: 11 is 10 km (or mi), 55 is 50.
		app.setUseImperial(false);
		app.setMinSearchRadius(11);
		app.setSearchRadius(55);
		assertEquals("raised to the minimum", 10000, ViewPointHelper.horizonDistance(-5), 1e-6);
		// At 100 m, sqrt(2 R h + h^2) with R = 6371000 is about 35.7 km, between the two bounds.
		assertEquals(Math.sqrt(2 * 6371000.0 * 100 + 100 * 100), ViewPointHelper.horizonDistance(100), 1e-6);
		// At 1000 m the horizon would be about 112.9 km, so it is cut to 50 km.
		assertEquals("cut to the maximum", 50000, ViewPointHelper.horizonDistance(1000), 1e-6);
		app.setSearchRadius(0);
		assertEquals("0 is no maximum", Math.sqrt(2 * 6371000.0 * 1000 + 1000 * 1000),
				ViewPointHelper.horizonDistance(1000), 1e-6);
		app.setUseImperial(true);
		// In imperial mode the stored 11 becomes 10 miles, 16093.44 m, which is the minimum at
		// height 0.
		assertEquals(16093.44, ViewPointHelper.horizonDistance(0), 1e-6);
		ViewPointHelper.reset();
	}
}
