/*
 * Drives ViewPoint through ArJobsTest's start and location helpers, with a MapQuestStub started
 * before every test and stopped after it. The drawer test opens the map, checks which place types
 * land at which overlay index, long-presses the map to add a custom marker, and then deletes that
 * marker through its balloon. The AR test long-presses the camera view to add a marker at the
 * bearing faced. It then switches to the touch filter so a long press narrows by bearing instead,
 * and finally repeats the press unpaid to get the upgrade dialog. Marker counts come from ARView's
 * static markers list, so every count check waits through awaitMarkers first.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.welbenix.android.viewpoint.billing.BillingHelper;
import com.welbenix.android.viewpoint.mapquest.MapQuestStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map drawer and long presses on the map and on the AR view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MapJobsTest {
	/**
	 * A helper ArJobsTest whose start, fix and stop bring ViewPoint up and down. tearDown calls
	 * stop after every test, including the test that already stopped and restarted it midway.
	 */
	final ArJobsTest jobs = new ArJobsTest();
	MapQuestStub mapQuest;

	@Before
	public void setUp() throws Exception {
		// Billing is cleared before each test, so a test runs unpaid unless it marks the upgrade
		// owned itself.
		BillingHelper.resetForTest();
		mapQuest = MapQuestStub.start();
	}

	@After
	public void tearDown() {
		jobs.stop();
		mapQuest.stop();
	}

	/** A press held until the long press fires, then lifted. */
	static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		ArJobsTest.touch(view, MotionEvent.ACTION_DOWN, down, x, y);
		// The main looper is advanced a full second between down and up, well past Android's
		// long-press timeout, so the long press fires while the finger is still down. Both events
		// carry the same down time, so they count as one gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ArJobsTest.touch(view, MotionEvent.ACTION_UP, down, x, y);
	}

	static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		ArJobsTest.touch(view, MotionEvent.ACTION_DOWN, down, x, y);
		// Down and up are sent with no looper time between them, so no long press can fire; the
		// idle afterwards runs the tap's handlers.
		ArJobsTest.touch(view, MotionEvent.ACTION_UP, down, x, y);
		ArJobsTest.idle();
	}

	/** Lets the lookup task and the stand-in answer until ARView holds count markers. */
	static void awaitMarkers(int count) throws InterruptedException {
		// Polls for up to 50 rounds of Device.run(100) and stops as soon as the count matches. If
		// the count never matches, the assert below reports the real count.
		for (int i = 0; i < 50 && ARView.markers.size() != count; i++) {
			Device.run(100);
		}
		assertEquals(count, ARView.markers.size());
	}

	@Test
	public void mapDrawerOverlaysAndMarkers() throws Exception {
		BillingHelper.markOwnedForTest(ViewPoint.PREMIUM_UPGRADE_SKU);
		jobs.start();
		jobs.fix();
		ViewPoint vp = jobs.vp;
		vp.findViewById(R.id.slideButton).performClick();
		// The drawer is opened through its button, and Device.run(600) lets it settle before
		// isOpened is read.
		Device.run(600);
		assertTrue(((SlidingDrawer) vp.findViewById(R.id.SlidingDrawer)).isOpened());
		// With the map showing, ARView must no longer listen to the sensor manager, and the
		// compass text's container is hidden.
		assertFalse(shadowOf(Device.sensorManager()).hasListener(vp.augmentedView));
		assertEquals(View.INVISIBLE, ((View) vp.findViewById(R.id.compassText).getParent()).getVisibility());

		// Maps each AR place name to its type, so each map item can be checked by its title. With
		// a duplicate name, the last type read wins.
		Map<String, PlaceType> types = new HashMap<String, PlaceType>();
		for (PlaceMarkerView p : vp.augmentedView.markerRepository.sortedPoints) {
			types.put(p.getName(), p.type);
		}
		// The test depends on this overlay order: index 1 is the halo, index 2 is a one-item
		// MarkerOverlay, indexes 3 to 7 hold one MarkerOverlay2 per entry of kinds, and index 8
		// holds custom points.
		List<Overlay> overlays = vp.mapView.getOverlays();
		assertTrue(overlays.get(1) instanceof HaloOverlay);
		assertEquals(1, ((MarkerOverlay) overlays.get(2)).size());
		// All settlement types share one overlay, while monuments, ruins, castles and peaks get
		// one overlay each, in this order from index 3. Every overlay must be non-empty, so the
		// loaded places must include each kind.
		List<?>[] kinds = { Arrays.asList(PlaceType.CITY, PlaceType.TOWN, PlaceType.VILLAGE, PlaceType.HAMLET),
				Arrays.asList(PlaceType.MONUMENT), Arrays.asList(PlaceType.RUINS), Arrays.asList(PlaceType.CASTLE),
				Arrays.asList(PlaceType.PEAK) };
		for (int k = 0; k < kinds.length; k++) {
			MarkerOverlay2 overlay = (MarkerOverlay2) overlays.get(3 + k);
			assertTrue(overlay.size() > 0);
			for (int i = 0; i < overlay.size(); i++) {
				assertTrue(kinds[k].contains(types.get(overlay.getItem(i).getTitle())));
			}
		}
		PointOverlay red = (PointOverlay) overlays.get(8);
		assertEquals(0, red.size());

		MapView map = vp.mapView;
		// The press point is 60 px right of centre and 40 px above it. Projecting it before the
		// press gives the geopoint the marker must match, to within 1 in E6 units.
		int x = map.getWidth() / 2 + 60, y = map.getHeight() / 2 - 40;
		GeoPoint pressed = map.getProjection().fromPixels(x, y);
		longPress(map, x, y);
		awaitMarkers(1);
		GeoPoint marker = ARView.markers.get(0).getGeoPoint();
		assertEquals(pressed.getLatitudeE6(), marker.getLatitudeE6(), 1);
		assertEquals(pressed.getLongitudeE6(), marker.getLongitudeE6(), 1);
		assertEquals(PlaceType.CUSTOM, ARView.markers.get(0).type);
		// Overlay 8 is read from the map again after the press instead of reusing the earlier
		// reference.
		red = (PointOverlay) vp.mapView.getOverlays().get(8);
		assertEquals(1, red.size());

		// The tap goes to the marker's own pixel position rather than the pressed point, so it
		// hits the item wherever it was placed.
		Point at = map.getProjection().toPixels(red.getItem(0).getPoint(), null);
		tap(map, at.x, at.y);
		View balloon = null;
		// After the first tap the balloon is open; the loop keeps the last visible LinearLayout
		// child of the map as the balloon.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof LinearLayout && map.getChildAt(i).getVisibility() == View.VISIBLE) {
				balloon = map.getChildAt(i);
			}
		}
		assertTrue(red.isBalloonOpen());
		// A tap at (5, 5), away from the item, closes the balloon. Tapping the item again reopens
		// it, so the long click below acts on a balloon that is showing.
		tap(map, 5, 5);
		assertFalse(red.isBalloonOpen());
		tap(map, at.x, at.y);
		assertTrue(red.isBalloonOpen());
		// A long click on the open balloon must remove the marker from both ARView.markers and
		// overlay 8.
		balloon.performLongClick();
		ArJobsTest.idle();
		assertEquals(0, ARView.markers.size());
		assertEquals(0, red.size());
	}

	@Test
	@Config(shadows = DataRulesTest.HostGeocoder.class)
	public void arLongPressAddsMarkerOrFilters() throws Exception {
		BillingHelper.markOwnedForTest(ViewPoint.PREMIUM_UPGRADE_SKU);
		jobs.start();
		jobs.fix();
		ViewPoint vp = jobs.vp;
		ARView ar = vp.augmentedView;
		// as in a fresh process, the app makes its geocoder anew, on a device without a geocoder service
		ReflectionHelpers.setStaticField(ReverseGeocoder.class, "geocoder", null);
		// Every geocoder lookup now fails with this message; the marker must still be added.
		DataRulesTest.HostGeocoder.error = "Service not Available";
		try {
			longPress(ar, ar.getWidth() / 2f, ar.getHeight() / 2f);
			// The adding toast is checked right after the press, before the lookup has finished.
			assertEquals(vp.getString(R.string.adding_marker), ShadowToast.getTextOfLatestToast());
			awaitMarkers(1);
		} finally {
			// Whatever happens, the error is cleared and the cached geocoder nulled again, so
			// later tests build one without the error.
			DataRulesTest.HostGeocoder.error = null;
			ReflectionHelpers.setStaticField(ReverseGeocoder.class, "geocoder", null);
		}
		PlaceMarkerView marker = ARView.markers.get(0);
		assertEquals("Nant Peris (1 mi)", marker.getDetailLabel());
		// The press was at the horizontal centre, so the marker's bearing must be within 2 degrees
		// of the true bearing.
		assertEquals(ARView.trueBearing, marker.getBearing(), 2);

		// The toggle turns a long press from adding a marker into filtering around the touched
		// bearing.
		vp.findViewById(R.id.toggleFilterTouchButton).performClick();
		longPress(ar, ar.getWidth() * 0.75f, ar.getHeight() / 2f);
		assertEquals(vp.getString(R.string.filtering_touch), ShadowToast.getTextOfLatestToast());
		// a quarter of the width right of centre, in a 60 degree wide view: atan(tan(30) / 2) = 16.1 degrees
		assertEquals(ARView.trueBearing + 16.1, ARView.targetBearing, 1);
		// Filtering must not add a marker, so the count stays at the one made earlier.
		assertEquals(1, ARView.markers.size());
		jobs.stop();

		// ViewPoint is stopped, billing cleared and the app started again, so the next press is
		// made unpaid.
		BillingHelper.resetForTest();
		jobs.start();
		jobs.fix();
		longPress(jobs.vp.augmentedView, 400, 240);
		ArJobsTest.idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(jobs.vp.getString(R.string.premium_content_title), shadowOf(alert).getTitle().toString());
		// Unpaid, the long press opens the premium dialog instead of adding a marker.
		assertEquals(0, ARView.markers.size());
	}
}
