/*
 * Checks the app's helper calls against hand-worked values: grid references parsed to eastings and
 * northings in metres and turned into a Location, single low-pass steps, and the spans that
 * StyledTextBuilder lays over appended text. The Enclosed runner runs each nested class with its
 * own runner, so only Text starts Robolectric, and Plain stays plain JUnit.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls offered to other callers: grid references and the low-pass filter (plain JUnit), styled text (Robolectric). */
@RunWith(Enclosed.class)
public class PublicCallsTest {
	public static class Plain {
		@Test
		public void gridReferenceToEastingNorthingToLocation() {
			// Snowdon summit
			int[] en = CoordinateConverter.parseGridReference("SH 60938 54382");
			// Five-digit groups are whole metres, added to the SH square's offset, which this case
			// shows to be 200000 E and 300000 N.
			assertArrayEquals(new int[] { 260938, 354382 }, en);
			// Three-digit groups are 100 m squares, and the result is the square's centre: 609 and
			// 543 give 260900 and 354300, plus 50 m each.
			assertArrayEquals(new int[] { 260950, 354350 }, CoordinateConverter.parseGridReference("sh609543"));
			// Four-digit groups are 10 m squares: 3780 and 6600 become 437800 and 366000 in SK,
			// plus half of 10 m.
			assertArrayEquals(new int[] { 437805, 366005 }, CoordinateConverter.parseGridReference("SK 3780 6600"));
			// Two-digit groups are 1 km squares: 37 and 66 give 437000 and 366000, plus 500 m to
			// the centre.
			assertArrayEquals(new int[] { 437500, 366500 }, CoordinateConverter.parseGridReference("SK 37 66"));
			// on OSGB36, within about 100 m of the WGS84 position 53.0685N 4.0763W
			Location summit = CoordinateConverter.toLocation(en[0], en[1]);
			// A tolerance of 0.001 degrees is about 110 m of latitude.
			assertEquals(53.0685, summit.getLatitude(), 0.001);
			assertEquals(-4.0763, summit.getLongitude(), 0.001);
			// 400000 E and -100000 N is the National Grid's true origin, 49N 2W, so the result
			// must match it almost exactly.
			Location origin = CoordinateConverter.toLocation(400000, -100000);
			assertEquals(49, origin.getLatitude(), 1e-6);
			assertEquals(-2, origin.getLongitude(), 1e-6);
		}

		@Test
		public void lowPassSmoothsByDistance() {
			float[] prev = { 0, 0, 0 };
			// lowPass updates prev in place and returns that same array.
			assertSame(prev, LowPassFilter.lowPass(1, 0.5f, new float[] { 0.5f, 0, 0 }, prev));
			// With these arguments a reading 0.5 away moves the value by 0.001 of the gap: 0.5 ×
			// 0.001 = 0.0005.
			assertEquals(0.0005f, prev[0], 1e-7);
			LowPassFilter.lowPass(1, 0.5f, new float[] { 10, 0, 0 }, prev);
			// A reading about 10 away moves it by 0.3 of the gap, so the step grows with the
			// distance from the previous value.
			assertEquals(0.0005f + 0.3f * (10 - 0.0005f), prev[0], 1e-5);
			float[] two = { 0, 0 };
			LowPassFilter.lowPass(1, 0.5f, new float[] { 3, 3 }, two);
			// Two-element arrays work as well: 3 × 0.333 = 0.999 in each component.
			assertArrayEquals(new float[] { 0.999f, 0.999f }, two, 1e-6f);
			// Reading and previous arrays of different lengths throw IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> LowPassFilter.lowPass(1, 0.5f, new float[3], new float[2]));
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Text {
		@Test
		public void styledTextSpansOnlyTheAppendedText() {
			// The offsets are: "Snowdon " 0–8, "1085" 8–12, " m " 12–15, "summit" 15–21, "!" 21–22
			// and "SH" 22–24.
			StyledTextBuilder text = new StyledTextBuilder().append("Snowdon ").appendBold("1085").append(" m ")
					.appendItalic("summit").appendColor(Color.RED, "!").appendFont("monospace", "SH");
			assertEquals("Snowdon 1085 m summit!SH", text.toString());
			// Asking for 0 to 12 finds only the bold span, because the italic one starts at 15.
			StyleSpan bold = text.getSpans(0, 12, StyleSpan.class)[0];
			assertEquals(Typeface.BOLD, bold.getStyle());
			assertEquals(8, text.getSpanStart(bold));
			assertEquals(12, text.getSpanEnd(bold));
			StyleSpan italic = text.getSpans(15, 21, StyleSpan.class)[0];
			assertEquals(Typeface.ITALIC, italic.getStyle());
			assertEquals(15, text.getSpanStart(italic));
			// The text has only one colour span, so the first one over the whole text is the one
			// from appendColor.
			ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
			assertEquals(Color.RED, red.getForegroundColor());
			assertEquals(21, text.getSpanStart(red));
			// An end of 22 shows that the span covers only "!" and does not run on over the "SH"
			// appended after it.
			assertEquals(22, text.getSpanEnd(red));
			TypefaceSpan font = text.getSpans(0, text.length(), TypefaceSpan.class)[0];
			assertEquals("monospace", font.getFamily());
			assertEquals(22, text.getSpanStart(font));
		}
	}
}
