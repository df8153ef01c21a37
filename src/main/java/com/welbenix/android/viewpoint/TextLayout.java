package com.welbenix.android.viewpoint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * TextLayout computes a text layout based on a previously set Paint
 * and the boundaries of the area the text has to fit in.
 */
public class TextLayout {
	/**
	 * Fixed capacity; layout stops and marks the text truncated when a line beyond this many is due.
	 */
	private static int MAX_LINES = 256;
	private Paint.FontMetricsInt metrics = null;
	private Paint paint = null;
	private int[] lineStarts = new int[MAX_LINES];
	private int[] lineEnds = new int[MAX_LINES];
	private int lineCount = 0;
	private int height = 0;
	private Rect bounds = new Rect();
	private String text = null;
	private boolean truncated = false;

	/**
	 * Construct the text layout engine based on the passed paint attributes.
	 * 
	 * @param textStyle
	 *            Paint defining advanced text attributes.
	 */
	public TextLayout(Paint textStyle) {
		this.metrics = textStyle.getFontMetricsInt();
		this.paint = textStyle;
	}

	/**
	 * Layout a text string to fit in a rectangle, setting the internal help
	 * member variables such that a client can draw or query other attributes
	 * about it.
	 * 
	 * @param text
	 *            String in question.
	 * @param width
	 *            Desired maximum width of the area it can occupy.
	 * @param height
	 *            Desired maximum height of the area it can occupy.
	 * @return The final exact height of the text area inside the boundaries.
	 */
	public int layout(String text, int width, int height) {
		lineCount = 0;
		this.height = 0;
		this.text = text;
		this.truncated = false;
		// Get an estimate of chars per line
		paint.getTextBounds("i", 0, 1, bounds);
		// The narrow "i" gives a generous first guess, since the search below only shrinks the
		// range. Example: width 300, "i" 5 pixels wide, first try of 60 characters.
		int perLine = width / bounds.width();
		final int len = text.length();
		if (len > 0) {
			// Ascent is negative in font metrics, so this is the positive pixel height of one line
			// without leading.
			int lh = -metrics.ascent + metrics.descent;
			// Multiple lines may result, determine them using the minimum and
			// typical maximums
			for (int min = 0, max = perLine > len ? len : perLine; min < len;) {
				// Skip leading space
				char ch = text.charAt(min);
				// Lines never start with a space, tab or line break.
				switch (ch) {
				case '\n':
				case '\r':
				case '\t':
				case ' ':
					min++;
					continue;
				}
				// Each pass lowers max until the range holds no line feed and fits the width;
				// guard follows max, so the loop ends once a range is accepted.
				for (int guard = max + 1; max < guard;) {
					if (max <= min)
						break; // Make sure we make progress
					int nl = text.indexOf('\n', min);
					paint.getTextBounds(text, min, max, bounds);
					if ((nl < min || nl >= max) && bounds.width() <= width)
						break;
					// The line is too long either due to newline chars,
					// ...or too wide, reduce the search range
					int hard = max - 1;
					// Without a linefeed in range, break at a space or hyphen
					if (nl < min || nl > hard) {
						// Takes the later of the last space and last hyphen, and only one after
						// min, so the line is never empty. A hyphen is kept on its line, so one at
						// hard would give back the same range: the search for it starts before hard.
						int sp = text.lastIndexOf(' ', hard);
						int hy = text.lastIndexOf('-', hard - 1);
						if (sp > min && (hy < min || sp > hy))
							nl = sp;
						else if (hy > min)
							nl = hy;
					}
					guard = max;
					if (nl >= min && nl <= hard) {
						// If representing a linefeed / word break, skip them
						ch = text.charAt(hard);
						if (ch != '\n' && ch != ' ')
							nl++;
						max = nl;
					} else {
						// No break point in range: drop one character and measure again.
						max = hard;
					}
				}
				if (min >= max)
					break;
				// A trailing line feed or space is left out of the stored line; the last line of
				// the text is never trimmed this way.
				boolean skip = 0 < max && max < len
						&& ((ch = text.charAt(max - 1)) == '\n' || ch == ' ');
				// The limit counts the leading that goes above a second or later line, and the
				// store takes at most MAX_LINES lines.
				if (this.height + (this.height > 0 ? metrics.leading : 0) + lh > height
						|| lineCount >= MAX_LINES) {
					truncated = true;
					break;
				}
				lineStarts[lineCount] = min;
				lineEnds[lineCount] = max - (skip ? 1 : 0);
				++lineCount;
				// Leading goes only between lines. Example: ascent -12, descent 4, leading 2 gives
				// 16 + 2 + 16 = 34 for two lines.
				if (this.height > 0) {
					this.height += metrics.leading;
				}
				this.height += lh;
				if (max >= len)
					break;
				min = max;
				// The next search starts from the whole remainder and is shrunk by the loop above.
				max = len;
			}
		}
		return this.height;
	}

	/**
	 * Draw the text to the requested canvas.
	 * 
	 * @param canvas
	 *            Device context to draw the text.
	 * @param x
	 *            Location of the left edge of drawn text.
	 * @param y
	 *            Location of the top edge of drawn text.
	 */
	public void draw(Canvas canvas, int x, int y) {
		if (height != 0) {
			// Baseline step is descent plus leading plus ascent, the same spacing layout used for
			// the height.
			final int ascent = -metrics.ascent, line = metrics.descent
					+ metrics.leading;
			int baseline = y + ascent;
			// The index of the last line; lineCount stays as layout left it, for the next draw.
			final int last = lineCount - 1;
			for (int i = 0; i <= last; i++) {
				String draw = null;
				// When truncated, the last line gives up its last three characters to "..."; lines
				// of three characters or fewer are drawn unchanged.
				if (!truncated || i != last
						|| (lineEnds[i] - lineStarts[i]) <= 3)
					 draw = text.substring(lineStarts[i], lineEnds[i]);
				else
					draw = text.substring(lineStarts[i], lineEnds[i] - 3).concat("...");
				canvas.drawText(draw, x, baseline, paint);
				baseline += line + ascent;
			}
		}
	}

	/**
	 * Query if the text had been truncated to fit in the requested area.
	 * 
	 * @return true if the text could not fit in the requested layout.
	 */
	public final boolean isTruncated() {
		return truncated;
	}
}
