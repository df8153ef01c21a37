/*
 * Checks three behaviours of the app's controls under Robolectric: how a RangeSeekBar turns touch
 * drags into a selected min and max, how the preference screen clamps numbers typed into three
 * settings, and how both camera preview classes turn an NV21 frame into ARGB pixels. The range
 * test lays the bar out at a fixed 200 x 500 size, so drag positions computed from the thumb
 * bitmap land on known values. Its listener writes into the shared result array, and each
 * assertion reads the array after a drag. The settings test resets and recreates the
 * ViewPointHelper singleton before building the activity, and resets it again afterwards.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

/** The range bar's thumbs, the numeric settings' bounds and the camera frame decoding. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
	/**
	 * Bar height in pixels; the measure spec, the layout and the y mapping all use it, so changing
	 * it moves every drag target together.
	 */
	private static final int HEIGHT = 500;
	/**
	 * Last min and max reported by the range bar's listener; every callback overwrites it, so each
	 * assertion sees only the latest report.
	 */
	private final int[] result = new int[2];

	/**
	 * Sends one synthetic event at x = 10 straight to the view's onTouchEvent, bypassing dispatch,
	 * then returns the event to the pool.
	 */
	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/** Presses at from, drags to to and lifts there. */
	private static void drag(View view, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		// The middle MOVE gives the bar an intermediate position, so a drag never jumps in one
		// step from press to target.
		touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
	}

	@Test
	public void rangeBarThumbs() {
		Context context = RuntimeEnvironment.getApplication();
		// Range 0..110, so a fraction n of the track maps to 110 n: 0.5 is 55 and 0.2 is 22.
		RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, 110, context);
		bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
			result[0] = min;
			result[1] = max;
		});
		// Measuring and laying out gives the bar a real 500 px height, so the pixel positions
		// below fall on a track of known length.
		bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, bar.getMeasuredWidth(), HEIGHT);
		// Half the thumb bitmap's height is the inset at each end, so y maps 0.0 to the bottom end
		// and 1.0 to the top end, with larger values at smaller y; for a 40 px thumb the offset is
		// 20, and 0.5 lands at 500 - 20 - 0.5 * 460 = 250.
		float offset = BitmapFactory.decodeResource(context.getResources(), R.drawable.seek_thumb_normal).getHeight() / 2f;
		Function<Double, Float> y = n -> (float) (HEIGHT - offset - n * (HEIGHT - 2 * offset));

		assertEquals(Integer.valueOf(0), bar.getSelectedMinValue());
		assertEquals(Integer.valueOf(110), bar.getSelectedMaxValue());
		// Setting the max below the selected min does not cross the thumbs; the max is held at the
		// min of 0, not at -10.
		bar.setSelectedMaxValue(-10);
		assertEquals("max stays at min", Integer.valueOf(0), bar.getSelectedMaxValue());
		// Both thumbs at the bottom: the press takes the max, which has room to move.
		drag(bar, y.apply(0.0), y.apply(0.5));
		// Halfway up the track is 55 of 110, and the min stays at 0.
		assertArrayEquals(new int[] { 0, 55 }, result);
		bar.setSelectedMinValue(80);
		assertEquals("min stays at max", Integer.valueOf(55), bar.getSelectedMinValue());
		// Values outside 0..110 are clamped to the bar's absolute range, as the next assertion
		// shows.
		bar.setSelectedMinValue(-5);
		bar.setSelectedMaxValue(500);
		assertArrayEquals(new Object[] { 0, 110 }, new Object[] { bar.getSelectedMinValue(), bar.getSelectedMaxValue() });
		// Both at the top: the press takes the min.
		bar.setSelectedMinValue(110);
		drag(bar, y.apply(1.0), y.apply(0.5));
		assertArrayEquals(new int[] { 55, 110 }, result);
		// The press at 0.5 now hits the min thumb at 55 and drags it back to 0.
		drag(bar, y.apply(0.5), y.apply(0.0));
		assertArrayEquals(new int[] { 0, 110 }, result);
		// The press at the top takes the max thumb, alone there now, and 0.2 of 110 gives 22.
		drag(bar, y.apply(1.0), y.apply(0.2));
		assertArrayEquals(new int[] { 0, 22 }, result);
		// The press at the bottom takes the min; dragging to y = -50, above the top edge, would
		// carry it past the max, so it stops at 22.
		drag(bar, y.apply(0.0), -50);
		assertArrayEquals("dragged past the end, kept at the max", new int[] { 22, 22 }, result);
		// Only the listener writes result, so the assertion below passes only if the listener
		// reports again after this drag, with the range unchanged.
		result[0] = -1;
		drag(bar, y.apply(0.75), y.apply(1.0));
		assertArrayEquals("away from both thumbs nothing moves", new int[] { 22, 22 }, result);

		// A Float bar keeps fractional selections, and its max starts at the top of the range.
		RangeSeekBar<Float> fraction = new RangeSeekBar<Float>(0f, 2f, context);
		fraction.setSelectedMinValue(0.5f);
		assertEquals(Float.valueOf(0.5f), fraction.getSelectedMinValue());
		assertEquals(Float.valueOf(2f), fraction.getSelectedMaxValue());
	}

	@Test
	public void settingBounds() {
		// Resetting and then recreating the singleton gives this test a fresh helper for the
		// application before the preference screen is built.
		ViewPointHelper.reset();
		ViewPointHelper.getInstance(RuntimeEnvironment.getApplication());
		ActivityController<UserPreferences> controller = Robolectric.buildActivity(UserPreferences.class).setup();
		UserPreferences preferences = controller.get();
		CustomEditTextPreference accuracy = (CustomEditTextPreference) preferences.findPreference("PREF_SENSOR_INITIAL_GPS_ACCURACY");
		// Pairs of typed text and the value expected in storage: 0 is raised to 1, 5000 is cut to
		// 1000, text that is not a number falls back to 1, and 250 is kept.
		String[][] cases = { { "0", "1" }, { "5000", "1000" }, { "x", "1" }, { "250", "250" } };
		for (String[] c : cases) {
			accuracy.setText(c[0]);
			// Reads the stored string rather than the preference's own text, so the clamping has
			// to reach the saved value.
			assertEquals(c[1], PreferenceManager.getDefaultSharedPreferences(preferences)
					.getString("PREF_SENSOR_INITIAL_GPS_ACCURACY", null));
		}
		CustomEditTextPreference fov = (CustomEditTextPreference) preferences.findPreference("PREF_SENSOR_CAMERA_HORIZONTAL_FOV");
		// The horizontal field of view is capped at 90 and keeps its decimals below the cap.
		fov.setText("90.5");
		assertEquals("90", fov.getText());
		fov.setText("57.5");
		assertEquals("57.5", fov.getText());
		CustomEditTextPreference horizon = (CustomEditTextPreference) preferences.findPreference("PREF_FILTER_MIN_HORIZON");
		// The minimum horizon cannot go below 0.
		horizon.setText("-3");
		assertEquals("0", horizon.getText());
		// Tears the activity down and resets the helper, so the next test starts without this
		// screen's state.
		controller.pause().stop().destroy();
		ViewPointHelper.reset();
	}

	@Test
	public void nv21Decoding() {
		// The activity is built but not created, because setup is never called; it serves only as
		// the first argument to both decoders.
		ViewPoint viewPoint = Robolectric.buildActivity(ViewPoint.class).get();
		CameraTexture texture = new CameraTexture(viewPoint, null, null);
		// Both preview classes must decode the same frame to the same pixels.
		CameraSurface surface = new CameraSurface(viewPoint, null, null);
		// 4 x 4 pixels: four Y rows, then two rows of V,U pairs, each shared by two Y rows.
		byte[] frame = { 16, (byte) 235, 81, (byte) 255, 16, 16, 81, 81, 81, 81, 16, 16, (byte) 235, (byte) 235, (byte) 235,
				(byte) 235, (byte) 128, (byte) 128, (byte) 240, 90, (byte) 240, 90, (byte) 128, (byte) 128 };
		int[] expected = { 0xFF000000, 0xFFFEFEFE, 0xFFFE0000, 0xFFFFC9C9, 0xFF000000, 0xFF000000, 0xFFFE0000, 0xFFFE0000,
				0xFFFE0000, 0xFFFE0000, 0xFF000000, 0xFF000000, 0xFFFFB2B2, 0xFFFFB2B2, 0xFFFEFEFE, 0xFFFEFEFE };
		int[] out = new int[16];
		texture.decodeYuvToRgb(out, frame, 4, 4);
		assertArrayEquals(expected, out);
		out = new int[16];
		surface.decodeYuvToRgb(out, frame, 4, 4);
		assertArrayEquals("the pre-API 14 preview decodes alike", expected, out);
		try {
			// A 4 x 4 frame needs 16 output ints; a buffer one short raises
			// IllegalArgumentException naming the minimum.
			texture.decodeYuvToRgb(new int[15], frame, 4, 4);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("< minimum 16"));
		}
		try {
			// NV21 needs width * height * 3 / 2 bytes, here 4 * 4 * 1.5 = 24, so 23 bytes are
			// rejected.
			texture.decodeYuvToRgb(new int[16], new byte[23], 4, 4);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("< minimum 24"));
		}
		try {
			// A null output buffer raises NullPointerException with exactly this message.
			texture.decodeYuvToRgb(null, frame, 4, 4);
			fail();
		} catch (NullPointerException e) {
			assertEquals("buffer out is null", e.getMessage());
		}
	}
}
