/*
 * Checks the rules in PlaceMarkerView.shouldShow against ARView's static settings, the line
 * breaking of the label TextLayout, and MarkerListAdapter's letter sections and filtering. Places
 * are built at a given bearing and distance from one fixed location, using a flat-earth offset, so
 * each case sits just inside or just outside a boundary. The settings are static fields shared by
 * every test. For that reason shouldShowRules puts them back in a finally block, and listSections
 * resets ViewPointHelper and the adapter's static filter text at both ends.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbenix.android.viewpoint.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Which places a marker shows, and the place list's letter sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MarkerRulesTest {
	/**
	 * The fixed observer that every place built by place is measured from.
	 */
	private static final Location ME = Device.location(Device.LATITUDE, Device.LONGITUDE, Device.ALTITUDE, 5);

	/** A place of the type at the bearing and distance from ME, named name. */
	private static PlaceMarkerView place(Activity activity, String name, PlaceType type, double bearing, double metres) {
		double b = Math.toRadians(bearing);
		Location at = new Location(name);
		// Uses 111250 metres per degree of latitude, and divides the east offset by cos(latitude)
		// because degrees of longitude shrink away from the equator. For example, 3000 m due north
		// adds 3000 / 111250 ≈ 0.027 degrees of latitude.
		at.setLatitude(ME.getLatitude() + metres * Math.cos(b) / 111250);
		at.setLongitude(ME.getLongitude() + metres * Math.sin(b) / 111250 / Math.cos(Math.toRadians(ME.getLatitude())));
		// ME is passed as the observer, so the view's distance and bearing come from the same
		// point the offset was taken from.
		return new PlaceMarkerView(activity, ME, at, type);
	}

	@Before
	public void unpaid() {
		BillingHelper.resetForTest();
	}

	@Test
	public void shouldShowRules() {
		// A fully set-up ViewPoint is needed because places need an activity, and purchasePremium
		// is called on it below.
		ActivityController<ViewPoint> controller = Robolectric.buildActivity(ViewPoint.class).setup();
		ViewPoint viewPoint = controller.get();
		try {
			PlaceMarkerView city = place(viewPoint, "Bangor", PlaceType.CITY, 10, 3000);
			PlaceMarkerView peak = place(viewPoint, "Snowdon", PlaceType.PEAK, 10, 3000);
			// A 10 km horizon keeps the 3000 m places in range.
			ARView.horizonDistance = 10000;
			ARView.selectedIndex = ARView.CITY_MASK | ARView.PEAK_MASK;
			assertTrue(city.shouldShow(true));
			// The peak is hidden even though PEAK_MASK is selected, because the upgrade is not
			// owned.
			assertFalse("premium layers need the upgrade", peak.shouldShow(true));
			ARView.declination = -5;
			// With declination -5, a bearing of 2 becomes 2 - 5 = -3, which the row text must show
			// wrapped to 357.
			assertTrue("the bearing a row shows stays 0 to 359", place(viewPoint, "o", PlaceType.CITY, 2, 3000).describe().endsWith(" @ 357\u00b0)"));
			ARView.declination = 0;
			ARView.selectedIndex = ARView.TOWN_MASK | ARView.PEAK_MASK;
			assertFalse(city.shouldShow(true));
			// The SKU is marked owned and then purchasePremium is called on the activity; after
			// that sequence the peak shows.
			BillingHelper.markOwnedForTest("premium_upgrade");
			viewPoint.purchasePremium();
			assertTrue(peak.shouldShow(true));
			ARView.selectedIndex = ARView.CITY_MASK;
			// Even when paid, a peak stays hidden once its layer is left out of the mask.
			assertFalse(peak.shouldShow(true));

			// The touch filter: a 40 degree window around 10 spans 350 to 30.
			ARView.filtering = true;
			ARView.targetBearing = 10;
			ARView.filterAngle = 40;
			// The window is ±20 around 10. 352 lies 18 away across north and 28 lies 18 away, so
			// both show. 33 lies 23 away and 190 is opposite, so both are hidden.
			assertTrue(place(viewPoint, "a", PlaceType.CITY, 352, 3000).shouldShow(true));
			assertTrue(place(viewPoint, "b", PlaceType.CITY, 28, 3000).shouldShow(true));
			assertFalse(place(viewPoint, "c", PlaceType.CITY, 33, 3000).shouldShow(true));
			assertFalse(place(viewPoint, "d", PlaceType.CITY, 190, 3000).shouldShow(true));
			ARView.targetBearing = 100;
			// Around 100 the window does not cross north: 118 is 18 away and shows, while 122 is
			// 22 away and is hidden.
			assertTrue(place(viewPoint, "e", PlaceType.CITY, 118, 3000).shouldShow(true));
			assertFalse(place(viewPoint, "f", PlaceType.CITY, 122, 3000).shouldShow(true));
			ARView.filtering = false;

			// The screen: a 60 degree view facing 20, plus 5 degrees a side, spans 345 to 55.
			ARView.compassBearing = 20;
			ARView.horizontalFovDegrees = 60;
			PlaceMarkerView behind = place(viewPoint, "g", PlaceType.CITY, 200, 3000);
			// A half-width of 30 + 5 = 35 about 20: 347 and 53 are each 33 away and show, and 57
			// is 37 away and is hidden. Passing false applies this screen check, while true skips
			// it.
			assertTrue(place(viewPoint, "h", PlaceType.CITY, 347, 3000).shouldShow(false));
			assertTrue(place(viewPoint, "i", PlaceType.CITY, 53, 3000).shouldShow(false));
			assertFalse(place(viewPoint, "j", PlaceType.CITY, 57, 3000).shouldShow(false));
			assertFalse(behind.shouldShow(false));
			assertTrue("force skips the view", behind.shouldShow(true));
			ARView.compassBearing = 180;
			// Facing 180 brings 200 into view and puts the city at bearing 10 out of view, 170
			// away.
			assertTrue(behind.shouldShow(false));
			assertFalse(city.shouldShow(false));

			// The range bar: 10 to 50 percent of a 10 km horizon.
			ARView.minDistancePercent = 10;
			ARView.maxDistancePercent = 50;
			// The band is 10% to 50% of 10000 m, which is 1000 to 5000 m: 900 and 5100 fall
			// outside it, and 1100 and 4900 fall inside.
			assertFalse(place(viewPoint, "k", PlaceType.CITY, 10, 900).shouldShow(true));
			assertTrue(place(viewPoint, "l", PlaceType.CITY, 10, 1100).shouldShow(true));
			assertTrue(place(viewPoint, "m", PlaceType.CITY, 10, 4900).shouldShow(true));
			assertFalse(place(viewPoint, "n", PlaceType.CITY, 10, 5100).shouldShow(true));

			ARView.showCheckedOnly = true;
			// The city passes every other rule, so only the checked-only switch can hide it here.
			assertFalse("only checked places show", city.shouldShow(true));
			city.setChecked(true);
			assertTrue(city.shouldShow(true));
		} finally {
			// Puts the statics set above back to fixed values whichever assert failed, then tears
			// the activity down and clears billing.
			ARView.compassBearing = 0;
			ARView.horizontalFovDegrees = 0;
			ARView.horizonDistance = 0;
			ARView.filterAngle = 5;
			ARView.minDistancePercent = 0;
			ARView.showCheckedOnly = false;
			controller.pause().stop().destroy();
			BillingHelper.resetForTest();
		}
	}

	/** The lines a label's text layout draws. */
	private static List<String> drawn(TextLayout layout) {
		final List<String> lines = new ArrayList<String>();
		// The anonymous Canvas records the text passed to the four-argument String drawText
		// instead of painting it, so lines holds each drawn line in draw order.
		layout.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		}, 0, 0);
		return lines;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void labelTextLayout() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		TextLayout layout = new TextLayout(paint);
		// "Snowdonia-" alone is wider than a line: it is broken inside the word, not kept whole.
		int width = (int) (paint.measureText("Snowdonia-") * 0.8f);
		layout.layout("Snowdonia-National Park", width, 1000);
		List<String> lines = drawn(layout);
		assertFalse(layout.isTruncated());
		// The joined lines equal the text minus its one space, so the space is consumed by the
		// line break at that point.
		assertEquals("Snowdonia-NationalPark", String.join("", lines));
		Rect bounds = new Rect();
		// Each line's measured text bounds must fit within the layout width.
		for (String line : lines) {
			paint.getTextBounds(line, 0, line.length(), bounds);
			assertTrue(line, bounds.width() <= width);
		}
		// Drawing twice must give the same lines, so draw leaves the layout's state unchanged.
		assertEquals("every redraw draws the same lines", lines, drawn(layout));
	}

	@Test
	public void listSections() throws Exception {
		Activity activity = Robolectric.buildActivity(MarkerListActivity.class).setup().get();
		// The helper is reset and then built again with this activity, and the static filter text
		// is cleared, so the adapter starts unfiltered.
		ViewPointHelper.reset();
		ViewPointHelper.getInstance(activity);
		MarkerListAdapter.lastFilterText = "";
		ArrayList<PlaceMarkerView> places = new ArrayList<PlaceMarkerView>();
		for (String name : new String[] { "Llanberis", "Capel Curig", "3 Peaks", "Bethesda", "Llanrwst", "Beddgelert" }) {
			// The observer location is null; only the names matter for sectioning.
			places.add(new PlaceMarkerView(activity, null, new Location(name), PlaceType.VILLAGE));
		}
		MarkerListAdapter adapter = new MarkerListAdapter(activity, R.layout.marker_list_item, places, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Sorted, the names run 3 Peaks, Beddgelert, Bethesda, Capel Curig, Llanberis, Llanrwst.
		// The only name starting with a digit falls under "@", and "~" closes the list.
		assertArrayEquals(new String[] { "@", "B", "C", "L", "~" }, adapter.getSections());
		// B, C and L start at rows 1, 3 and 4. The closing "~" maps to 32768, which is past any
		// row.
		int[] starts = { 0, 1, 3, 4, 32768 };
		// Only the first row of each section shows a header, so Bethesda (row 2) and Llanrwst (row
		// 5) show none.
		String[] headers = { "@", "B", null, "C", "L", null };
		ListView list = new ListView(activity);
		for (int i = 0; i < starts.length; i++) {
			assertEquals(starts[i], adapter.getPositionForSection(i));
		}
		for (int row = 0; row < headers.length; row++) {
			TextView header = adapter.getView(row, null, list).findViewById(R.id.marker_header);
			assertEquals("row " + row, headers[row] == null ? View.GONE : View.VISIBLE, header.getVisibility());
			if (headers[row] != null) {
				assertEquals(headers[row], header.getText().toString());
			}
		}
		// Row 1 being Beddgelert confirms the adapter sorted the names.
		assertEquals("Beddgelert", adapter.getMarker(1).getName());

		// Typed text narrows the rows and the sections follow them.
		adapter.getFilter().filter("LLAN");
		// Filtering runs off the main thread, so this polls up to 20 rounds until two rows remain.
		// Upper-case "LLAN" still matches Llanberis and Llanrwst.
		for (int i = 0; i < 20 && adapter.getCount() != 2; i++) {
			Device.run(50);
		}
		// The sections are rebuilt from the two filtered rows, so L now starts at 0.
		assertArrayEquals(new String[] { "L", "~" }, adapter.getSections());
		assertEquals(0, adapter.getPositionForSection(0));
		assertEquals(0, adapter.getSectionForPosition(0));
		assertEquals(1, adapter.getSectionForPosition(1));

		// Without sections the list is told too when its data becomes invalid.
		final boolean[] invalidated = { false };
		adapter = new MarkerListAdapter(activity, R.layout.marker_list_item, places, false);
		// A one-element array lets the anonymous observer set a flag the test can read.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		adapter.notifyDataSetInvalidated();
		assertTrue(invalidated[0]);
		// Clears the static filter text and the helper again, so later tests start from scratch.
		MarkerListAdapter.lastFilterText = "";
		ViewPointHelper.reset();
	}
}
