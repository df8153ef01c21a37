package com.welbenix.android.viewpoint;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Global elevation grid at 0.25 degree steps, read from a raw resource of
 * big-endian 16-bit values into a {@link ShortBuffer}.
 * <p>The {@link #valueAt(int, int)} method checks the index and logs an error if it is too
 * large.
 */
public class ElevationGrid {
	private static double GRID_STEP_DEGREES = 0.25;
	/**
	 * north -> south
	 */
	private static int ROW_COUNT = (180 - 0) * 4 + 1;
	/**
	 * west -> east
	 */
	private static int COLUMN_COUNT = (180 - -180) * 4;

	private ShortBuffer elevationData;

	public ElevationGrid(Context context) throws IOException {
		InputStream is = context.getResources().openRawResource(R.raw.eecd);
		if (is == null) {
			throw new IOException("eecd could not be opened");
		} else {
			try {
				elevationData = ViewPointHelper.readFully(is, true).order(ByteOrder.BIG_ENDIAN).asShortBuffer();
			} catch (IOException e) {
				throw e;
			} finally {
				is.close();
			}
		}
	}

	/**
	 * performs a bilinear interpolation of elevation
	 * 
	 * @param location
	 *            the location whose lat,lon will be assigned a elevation data value
	 * @return the interpolated elevation at the location, or 0 if no data is loaded
	 */
	public double getElevation(Location location) {
		double el = 0;
		if (elevationData == null) {
			el = 0; 
		} else {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			// Longitudes are shifted into 0..360, so -0.1 becomes 359.9.
			lon = (lon < 0) ? (360 + lon) : lon;
			int y = (int) ((90 - lat) / GRID_STEP_DEGREES);
			// At -90 the row moves up one, so y1 stays inside the 721 rows.
			y = (lat <= -90.0) ? ROW_COUNT - 2 : y;
			int y1 = y + 1;
			int x1 = (int) (lon / GRID_STEP_DEGREES);
			int x2 = x1 + 1;
			// From 359.75 on, the cell's right neighbour wraps to column 0.
			x2 = (lon >= 360 - GRID_STEP_DEGREES) ? 0 : x2;
			x1 = (lon >= 360 - GRID_STEP_DEGREES) ? COLUMN_COUNT - 1 : x1;
			double lat1 = 90 - y * GRID_STEP_DEGREES;
			double lon1 = x1 * GRID_STEP_DEGREES;
			double z11 = valueAt(y, x1);
			double z12 = valueAt(y1, x1);
			double z22 = valueAt(y1, x2);
			double z21 = valueAt(y, x2);
			// xp and yp are 0..1 fractions inside the cell. For example, lat 47.1 gives y 171,
			// lat1 47.25 and yp 0.6.
			double xp = (lon - lon1) / GRID_STEP_DEGREES;
			double yp = (lat1 - lat) / GRID_STEP_DEGREES;
			double xpyp = xp * yp;
			double ypmo = 1 - yp;
			double xposyp = (1 - xp) * yp;
			double posxyp = xp * ypmo;
			double posxypo = (1 - xp) * ypmo;
			el = (z11 * posxypo) + (z12 * xposyp) + (z21 * posxyp) + z22 * xpyp;
			// Stored values are scaled by 100.
			el /= 100;
		}
		return el;
	}

	private double valueAt(int y, int x) {
		int index = y * COLUMN_COUNT + x;
		double v;
		// Indexes past the end read as 0. A latitude above 90 gives a negative index, which get
		// rejects with an exception.
		if (index >= elevationData.remaining()) {
			Log.e(getClass().getName(), "index [" + index + "] is beyond end of buffer [" + elevationData.remaining() + "]");
			v = 0;
		} else {
			v = elevationData.get(index);
		}
		return v;
	}
}
