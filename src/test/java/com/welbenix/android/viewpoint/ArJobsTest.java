/*
 * Robolectric tests that run ViewPoint on an 800×480 landscape screen with a faked back camera and
 * rotation sensor. Each test builds the activity, feeds heading readings and location fixes
 * through Device, and advances the main looper. The assertions cover views, the static ARView
 * fields and the label texts the AR view draws. @Before clears billing state so premium items
 * start unowned. @After tears the activity down so the next test starts a new one.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welbenix.android.viewpoint.billing.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Start, layers menu, range bar, compass and pitch, camera zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ArJobsTest {
	/**
	 * Compass reading in degrees fed to the sensor; the compass text shows it as "250°".
	 */
	static final double HEADING = 250;
	/**
	 * Null when no activity is running; stop() checks it so it can be called twice.
	 */
	ActivityController<ViewPoint> controller;
	ViewPoint vp;
	Sensor rotation;

	@Before
	public void reset() {
		// Without this, ownership marked in one test would carry into the next.
		BillingHelper.resetForTest();
	}

	/** Starts ViewPoint with a back camera and a rotation sensor; the camera surface becomes available. */
	void start() {
		Device.backCamera();
		rotation = Device.rotationSensor();
		// setup() takes the activity through create, start and resume, so its views exist before
		// the surface becomes available.
		controller = Robolectric.buildActivity(ViewPoint.class).setup();
		vp = controller.get();
		// The preview surface only becomes available after setup, which is when the camera source
		// gets its camera.
		Device.surfaceAvailable(vp);
	}

	/** A fix at Pen-y-Pass; readings of the heading until the loaded places have been placed. */
	void fix() throws InterruptedException {
		Device.fix(Device.LATITUDE, Device.LONGITUDE, Device.ALTITUDE, 5);
		// At most 60 rounds of 100 ms, 6 s of looper time, ending at the first round whose drawing
		// has any label; the heading is sent again every round.
		for (int i = 0; i < 60 && labels(vp.augmentedView).isEmpty(); i++) {
			Device.heading(rotation, HEADING);
			Device.run(100);
		}
	}

	@After
	public void stop() {
		if (controller != null) {
			// Takes the activity back down in lifecycle order; nulling the controller makes a
			// later stop() do nothing.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** The texts the AR view's draw path writes. */
	static Set<String> labels(View view) {
		final Set<String> texts = new LinkedHashSet<String>();
		// A bitmap-backed canvas lets the real draw path run while this drawText overload only
		// records the string. The view must be laid out, since createBitmap rejects a 0 width or
		// height. Texts drawn through other overloads are not captured.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// LinkedHashSet drops repeated texts and keeps the order of first drawing.
				texts.add(text);
			}
		});
		return texts;
	}

	/** A touch on the screen at the point x, y of the view. */
	static void touch(View view, int action, long down, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Adding the view's window offset turns view coordinates into window ones. Every event of
		// a gesture shares the same down time.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		// Sent from the root, so parents that intercept gestures, such as the edge swipe, see it
		// too.
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Both texts of the switcher: Robolectric's ViewAnimator shadow does not keep the real displayed child. */
	static String zoomTexts(TextSwitcher text) {
		// Joined with "|", so a contains check matches either child.
		return ((TextView) text.getChildAt(0)).getText() + "|" + ((TextView) text.getChildAt(1)).getText();
	}

	static void idle() {
		// Runs the main-looper tasks that are due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The AR views' marker worker threads still alive. */
	static int markerWorkers() {
		int alive = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counted by thread name; tests compare the counts before and after, so threads left
			// by other tests do not affect the result.
			alive += thread.isAlive() && "MarkerProcessor".equals(thread.getName()) ? 1 : 0;
		}
		return alive;
	}

	@Test
	public void startLoadsAndLabelsPlaces() throws Exception {
		// Marked owned before start, so the activity starts with the premium item.
		BillingHelper.markOwnedForTest(ViewPoint.PREMIUM_UPGRADE_SKU);
		int workers = markerWorkers();
		start();
		// 230270 is the view id that the range-bar test later finds as its bar.
		for (int id : new int[] { R.id.compassText, R.id.compassUpButton, R.id.zoomText, R.id.SlidingDrawer,
				R.id.sliding_map_view, R.id.toggleAllButton, 230270 }) {
			assertNotNull(vp.findViewById(id));
		}
		assertTrue(vp.splashDialog.isShowing());
		assertEquals(View.VISIBLE, vp.findViewById(R.id.harrow).getVisibility());
		assertEquals(View.VISIBLE, vp.gpsFlashView.getVisibility());
		// The camera is open once the surface is available, before any fix.
		assertNotNull(vp.augmentedView.cameraSource.getCamera());
		Device.heading(rotation, HEADING);
		Device.run(100);
		// Before a fix, the AR view draws the waiting text.
		assertTrue(labels(vp.augmentedView).contains(vp.getString(R.string.waiting_for_gps)));

		fix();
		// The first fix has removed the splash dialog.
		assertNull(vp.splashDialog);
		assertEquals(View.VISIBLE, vp.gpsLevelView.getVisibility());
		assertEquals(3, vp.gpsLevelDrawable.getLevel());
		// the geoid grid turns the GPS height into one above sea level
		assertEquals(359.4, ARView.lastLocation.getAltitude(), 1);
		assertTrue(vp.augmentedView.markerRepository.sortedPoints.size() > 20);
		for (PlaceMarkerView p : vp.augmentedView.markerRepository.sortedPoints) {
			// Every loaded place lies within 1.42 × the horizon distance.
			assertTrue(p.getDetailLabel(), p.distance < 1.42 * ARView.horizonDistance);
		}
		Set<String> labels = labels(vp.augmentedView);
		// Peaks carry distance and height, towns carry distance only, in miles and feet; Bangor is
		// not labelled.
		assertTrue(labels.toString(), labels.contains("Snowdon (2 mi/3560 ft)"));
		assertTrue(labels.contains("Rhyd Ddu (5 mi)"));
		assertFalse(labels.contains("Bangor (11 mi)"));

		// destroying the activity ends its view's marker worker
		assertEquals(workers + 1, markerWorkers());
		stop();
		// Polls for up to 20 × 50 ms of real time for that worker to end.
		for (int i = 0; i < 20 && markerWorkers() > workers; i++) {
			Thread.sleep(50);
		}
		assertEquals(workers, markerWorkers());
	}

	@Test
	public void layerTogglesSetAndClearBits() {
		start();
		// A swipe from the right edge opens the layers menu, which hides the hint arrows.
		View screen = vp.getWindow().getDecorView();
		ToggleButton city = (ToggleButton) vp.findViewById(R.id.toggleCityButton);
		// The layers menu starts closed, so its buttons are not shown.
		assertFalse(city.isShown());
		assertEquals(View.VISIBLE, vp.findViewById(R.id.harrow).getVisibility());
		long down = SystemClock.uptimeMillis();
		float y = screen.getHeight() / 2f;
		// Swipe from 10 px inside the right edge to 400 px inside it, at mid-height.
		touch(screen, MotionEvent.ACTION_DOWN, down, screen.getWidth() - 10, y);
		touch(screen, MotionEvent.ACTION_MOVE, down, screen.getWidth() - 100, y);
		touch(screen, MotionEvent.ACTION_MOVE, down, screen.getWidth() - 400, y);
		touch(screen, MotionEvent.ACTION_UP, down, screen.getWidth() - 400, y);
		assertTrue(city.isShown());
		assertEquals(View.GONE, vp.findViewById(R.id.harrow).getVisibility());

		// All four settlement bits; they start set.
		int settlements = ARView.CITY_MASK | ARView.TOWN_MASK | ARView.VILLAGE_MASK | ARView.HAMLET_MASK;
		// The non-settlement bits as they are before the toggles, checked again at the end.
		int premium = ARView.selectedIndex & ARView.NON_SETTLEMENT_MASK;
		for (int id : new int[] { R.id.togglePeakButton, R.id.toggleCastleButton, R.id.toggleRuinButton,
				R.id.toggleMonumentButton, R.id.toggleCustomButton }) {
			// Without the premium item, these layer buttons are disabled and unchecked.
			assertFalse(vp.findViewById(id).isEnabled());
			assertFalse(((ToggleButton) vp.findViewById(id)).isChecked());
		}
		ToggleButton all = (ToggleButton) vp.findViewById(R.id.toggleAllButton);
		assertEquals(settlements, ARView.selectedIndex & settlements);
		// Unchecking city clears only CITY_MASK among the settlement bits.
		city.performClick();
		assertFalse(city.isChecked());
		assertEquals(settlements & ~ARView.CITY_MASK, ARView.selectedIndex & settlements);
		// The first press of all sets every settlement bit again and rechecks city.
		all.performClick();
		assertTrue(city.isChecked());
		assertEquals(settlements, ARView.selectedIndex & settlements);
		// The second press clears every settlement bit and unchecks the buttons.
		all.performClick();
		assertFalse(((ToggleButton) vp.findViewById(R.id.toggleHamletButton)).isChecked());
		assertEquals(0, ARView.selectedIndex & settlements);
		// The all toggle never changes the non-settlement bits.
		assertEquals(premium, ARView.selectedIndex & ARView.NON_SETTLEMENT_MASK);
	}

	@Test
	public void rangeBarDragSetsRangeAndLabel() throws Exception {
		start();
		fix();
		View bar = vp.findViewById(230270);
		int h = bar.getHeight();
		long down = SystemClock.uptimeMillis();
		// The first drag goes from 2 px below the top to mid-height, the second from 2 px above
		// the bottom to three quarters down.
		touch(bar, MotionEvent.ACTION_DOWN, down, 10, 2);
		touch(bar, MotionEvent.ACTION_MOVE, down, 10, h / 2f);
		touch(bar, MotionEvent.ACTION_UP, down, 10, h / 2f);
		down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, down, 10, h - 2);
		touch(bar, MotionEvent.ACTION_MOVE, down, 10, h * 0.75f);
		touch(bar, MotionEvent.ACTION_UP, down, 10, h * 0.75f);
		// After both drags, the far end is at 55% and the near end between 20% and 30%.
		assertEquals(55, ARView.maxDistancePercent);
		assertTrue("" + ARView.minDistancePercent, ARView.minDistancePercent > 20 && ARView.minDistancePercent < 30);
		// Converts the percentages back to meters of horizon distance, to rebuild the label text.
		double near = ARView.minDistancePercent / 100.0 * ARView.horizonDistance;
		double far = 0.55 * ARView.horizonDistance;
		// Both ends use 1609.344 m per mile, rounded to whole miles.
		String range = String.format(Locale.US, "%.0f mi / %.0f mi", near / 1609.344, far / 1609.344);
		assertTrue(labels(vp.augmentedView).contains(range));
		// Two seconds of looper time take the range label off the AR view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(labels(vp.augmentedView).contains(range));
		// a recreated ViewPoint uses the range its bar gets back
		controller.recreate();
		vp = controller.get();
		assertEquals(55, ARView.maxDistancePercent);

		// Opens the map; 600 ms of looper time let its overlays fill.
		vp.findViewById(R.id.slideButton).performClick();
		Device.run(600);
		int items = 0;
		for (Overlay overlay : vp.mapView.getOverlays()) {
			if (overlay instanceof MarkerOverlay2) {
				for (int i = 0; i < ((MarkerOverlay2) overlay).size(); i++, items++) {
					GeoPoint p = ((MarkerOverlay2) overlay).getItem(i).getPoint();
					float[] d = new float[1];
					Location.distanceBetween(Device.LATITUDE, Device.LONGITUDE, p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, d);
					// Each map marker lies within the selected range, with 100 m of slack at each
					// end.
					assertTrue(d[0] > near - 100 && d[0] < far + 100);
				}
			}
		}
		// At least four markers must have been checked, so the loop did not pass trivially.
		assertTrue(items > 3);
	}

	@Test
	public void compassAndPitchButtons() throws Exception {
		start();
		TextView compass = (TextView) vp.findViewById(R.id.compassText);
		Device.heading(rotation, HEADING);
		idle();
		assertEquals("250\u00b0", compass.getText().toString());
		// Where the field declines about 7 degrees east (Warsaw), 355 true is not shown as -4.
		Device.fix(52.23, 21.01, 100, 5);
		Device.heading(rotation, 355);
		idle();
		assertEquals("355\u00b0", compass.getText().toString());
		// Three up clicks and one down click leave an offset of +2, so 250 reads 252.
		for (int i = 0; i < 3; i++) {
			vp.findViewById(R.id.compassUpButton).performClick();
		}
		vp.findViewById(R.id.compassDownButton).performClick();
		assertEquals(2.0, ARView.headingOffset, 1e-9);
		Device.heading(rotation, HEADING);
		idle();
		assertEquals("252\u00b0", compass.getText().toString());
		// A click on the compass text switches it to show the offset, signed and in red.
		compass.performClick();
		Device.heading(rotation, HEADING);
		idle();
		assertEquals("+2\u00b0", compass.getText().toString());
		assertEquals(Color.RED, compass.getCurrentTextColor());
		// Five down clicks from +2 give -3.
		for (int i = 0; i < 5; i++) {
			vp.findViewById(R.id.compassDownButton).performClick();
		}
		Device.heading(rotation, HEADING);
		idle();
		assertEquals("-3\u00b0", compass.getText().toString());
		// Five seconds of looper time return the text to the heading plus offset, 250 − 3 = 247,
		// in black.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Device.heading(rotation, HEADING);
		idle();
		assertEquals("247\u00b0", compass.getText().toString());
		assertEquals(Color.BLACK, compass.getCurrentTextColor());

		assertEquals(View.GONE, vp.findViewById(R.id.pitchUpButton).getVisibility());
		// The pitch buttons appear once this preference is committed true.
		vp.prefs.edit().putBoolean("PREF_SENSOR_DISPLAY_PITCH_ADJUSTMENT_BUTTONS", true).commit();
		assertEquals(View.VISIBLE, vp.findViewById(R.id.pitchUpButton).getVisibility());
		vp.findViewById(R.id.pitchDownButton).performClick();
		// After one down click the offset is 5; two up clicks then give -5, a step of 5 per click.
		assertEquals(5.0, ARView.pitchOffset, 1e-9);
		vp.findViewById(R.id.pitchUpButton).performClick();
		vp.findViewById(R.id.pitchUpButton).performClick();
		assertEquals(-5.0, ARView.pitchOffset, 1e-9);
	}

	/** A camera that fails to open (held by another app or broken) while broken is set. */
	@Implements(Camera.class)
	public static class FailingCamera extends ShadowCamera {
		/**
		 * Static, so it is reset in a finally block to keep later tests from getting a failing
		 * camera.
		 */
		static boolean broken;

		@Implementation
		protected static Camera open(int id) {
			if (broken) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// When not broken, the normal shadow camera opens.
			return ShadowCamera.open(id);
		}
	}

	@Test
	@Config(shadows = FailingCamera.class)
	public void cameraZoomAndAlerts() throws Exception {
		// Builds the activity without start(), so the camera can be checked before the surface
		// becomes available.
		Device.backCamera();
		rotation = Device.rotationSensor();
		controller = Robolectric.buildActivity(ViewPoint.class).setup();
		vp = controller.get();
		// No camera is open until the preview surface exists.
		assertNull(vp.augmentedView.cameraSource.getCamera());
		Device.surfaceAvailable(vp);
		Camera camera = vp.augmentedView.cameraSource.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		ZoomControls zoom = (ZoomControls) vp.findViewById(R.id.camera_zoom_controls);
		// ZoomControls keeps its buttons under Android's system ids zoomIn and zoomOut.
		View in = zoom.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android"));
		View out = zoom.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
		TextSwitcher text = (TextSwitcher) vp.findViewById(R.id.zoomText);
		in.performClick();
		idle();
		// One step in gives zoom 1, labelled "1.50x".
		assertEquals(1, camera.getParameters().getZoom());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(zoomTexts(text).contains("1.50x"));
		for (int i = 0; i < 4; i++) {
			in.performClick();
		}
		idle();
		// Five clicks in all stop at level 4, labelled "3.00x".
		assertEquals(4, camera.getParameters().getZoom());
		assertTrue(zoomTexts(text).contains("3.00x"));
		for (int i = 0; i < 5; i++) {
			out.performClick();
		}
		idle();
		assertEquals(0, camera.getParameters().getZoom());
		// Back at level 0, the zoom label is hidden.
		assertEquals(View.INVISIBLE, text.getVisibility());

		// the SurfaceView preview of devices before API 14 steps its zoom alike
		CameraTexture texture = (CameraTexture) vp.augmentedView.cameraSource;
		// Releases the texture's camera so the surface preview can open one.
		texture.onSurfaceTextureDestroyed(null);
		CameraSurface surface = new CameraSurface(vp, zoom, vp.uiHandler);
		new CameraSurfaceCallback(surface).surfaceCreated(null);
		in.performClick();
		in.performClick();
		out.performClick();
		// In, in, out on the surface preview gives level 1, the same steps as the texture.
		assertEquals(1, surface.camera.getParameters().getZoom());
		// Releases that camera so the texture can open one again below.
		surface.releaseCamera();

		// a camera that reports no view angles: the invalid FOV alert sets 57 degrees
		camera.getParameters().set("horizontal-view-angle", "0");
		camera.getParameters().set("vertical-view-angle", "0");
		// Reopening with 0 view angles triggers the invalid-FOV alert, which stores "57.0" as the
		// horizontal FOV preference.
		Device.surfaceAvailable(vp);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(vp.getString(R.string.camera_invalid_fov_title), shadowOf(alert).getTitle().toString());
		assertEquals("57.0", vp.prefs.getString("PREF_SENSOR_CAMERA_HORIZONTAL_FOV", null));

		// the camera fails to open
		FailingCamera.broken = true;
		try {
			texture.onSurfaceTextureDestroyed(null);
			Device.surfaceAvailable(vp);
			idle();
		} finally {
			FailingCamera.broken = false;
		}
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(vp.getString(R.string.camera_open_failed_title), shadowOf(alert).getTitle().toString());
		// The failed open leaves the texture without a camera.
		assertNull(texture.getCamera());
		// The alert's neutral button finishes the activity.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(vp.isFinishing());
		Device.backCamera();
	}
}
