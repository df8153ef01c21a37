/*
 * Serves gazetteer points near a location from a read-only SQLite file in the app's databases
 * directory. openDatabase opens that file and rejects it when its db_version row differs from
 * DATABASE_VERSION, and ensureDatabase then copies a fresh file from the app assets and reopens
 * it. updateLocation hands a location and radius to the loader thread started in the constructor.
 * loadNearbyPoints queries a latitude and longitude box, reuses marker views by row id, and
 * publishes the results as pointsById and, under LOCK, as a list sorted farthest first.
 */
package com.welbenix.android.viewpoint;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GazetteerDatabase extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_DIR = "/../databases/";
	private static final String DATABASE_NAME = "gazetteer.db";
	private LocationRequestThread loader = new LocationRequestThread(this);
    /**
     * Maps each row _id, boxed as Integer, to its marker view from the last query;
     * loadNearbyPoints replaces the whole map so it can reuse earlier markers.
     */
    public volatile HashMap pointsById = new HashMap(300, 0.8f);
    /**
     * Swapped under LOCK for a new, fully sorted list; the list already in place is never edited
     * here.
     */
    public volatile ArrayList<PlaceMarkerView> sortedPoints = new ArrayList();
    private SQLiteDatabase database;
    /**
     * Set after a successful asset copy; while it is true, openDatabase skips the version check.
     */
    private boolean copied;
    private boolean upgrading;
	final Handler handler;
	private final ViewPoint viewPoint;
	final ViewPointApplication application;

	public GazetteerDatabase(ViewPoint viewPoint, Handler handler) {
		super(viewPoint, DATABASE_NAME, null, 1);
		this.viewPoint = viewPoint;
		this.handler = handler;
		this.application = (ViewPointApplication) viewPoint.getApplication();
		new Thread(null, loader, "DatabaseProcessor").start();		
	}

	/**
	 * Guards the swap of sortedPoints.
	 */
	public static Object LOCK = new Object();

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * If the file cannot be opened or has the wrong version, getReadableDatabase makes the helper
	 * create the database at that path, the helper is closed again, and the asset copy then
	 * overwrites that file.
	 */
	public void ensureDatabase() {
		
		if (!openDatabase()) {
			getReadableDatabase();

			super.close();
			copyDatabaseFromAssets();
		}
	}
	
	public boolean openDatabase() {
		if (database == null) {
		
			try {
				
				// The files directory plus /../databases/ resolves to the databases directory next
				// to it, ending in gazetteer.db.
				final String databasePath = viewPoint.getFilesDir().getPath() + DATABASE_DIR.concat(DATABASE_NAME);
		        try { 
		            database = SQLiteDatabase.openDatabase(databasePath, null,
		                    SQLiteDatabase.OPEN_READONLY);
		        } catch (Exception e) {
		            database = null;
		            return false;
		        }
				
		        if (null != database && !copied) {
		        	// check the version of the database - only open if correct version
			        Cursor cursor = null;
			        try {
			        	// The version is read through the helper's getReadableDatabase, not
			        	// through the database field; a table with no rows leaves the file
			        	// accepted.
			        	cursor = getReadableDatabase().rawQuery("select version from db_version limit 1", null);
			        	if (cursor.moveToFirst()) 
			        		if (cursor.getInt(0) != DATABASE_VERSION) {
			        			cursor.close();
			        			database.close();
			        			database = null;
			        			// Deleting the stale file lets the next ensureDatabase call
			        			// replace it from assets.
			        			viewPoint.deleteDatabase(DATABASE_NAME);
			        			return false;
			        		}
		        	} finally {
		        		if (null != cursor)
		        			cursor.close();
		        	}
			    }
			} catch (SQLiteException e) {
				// An SQLite error during the check closes the handle, so the method returns false.
				if (null != database && database.isOpen()) {
					database.close();
				}
				database = null;
			}
		}		
		return null != database;
	}

	/**
	 * Copies the asset over the database path and reopens it; any IO failure returns early with
	 * copied still false, so database stays null.
	 */
	private void copyDatabaseFromAssets() {
        InputStream is;
        try {
        	is = viewPoint.getAssets().open(DATABASE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }          
        	
        String databasePath = viewPoint.getFilesDir().getPath() + DATABASE_DIR.concat(DATABASE_NAME);
        RandomAccessFile raf = null;;
        try { 
            raf = new RandomAccessFile(databasePath, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                is.close();
            } catch (IOException e1) {
            }
            return;
        } 
        	
        byte[] buffer = new byte[2048];
        int bytesRead = 0;
        try {
            // Copies in 2048-byte chunks until read reports no more bytes.
            while ((bytesRead = is.read(buffer))>0){
                raf.write(buffer, 0, bytesRead);
            }
            // These four single-byte writes patch the copied file at a fixed offset, so they must
            // come after the full copy.
            raf.seek(112);
            raf.write(2);
            raf.write(149);
            raf.write(2);
            raf.write(56);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
                raf.close();
            } catch (IOException e1) {}
            return;
        }

        try {
            raf.close();
            is.close();
        } catch (IOException e) {}
        
        // Set before reopening so openDatabase accepts the fresh copy without checking its
        // version.
        copied = true;
        openDatabase();
	}

	@Override
	public synchronized void close() {
		// Stops the loader first, then closes both the direct handle and the helper's own
		// database.
		loader.stop();
		if (database != null && database.isOpen())
			database.close();
		database = null;
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void updateLocation(Location location, float radiusMeters) {
		// Only passes the values to the loader and asks it for an update; no query runs in this
		// method.
		loader.setLocation(location);
		loader.setRadius(radiusMeters);
		loader.requestUpdate();
	}

	final void loadNearbyPoints(Location searchLocation, float radiusMeters) {

		// Returns without change when the location is null or no database can be opened; otherwise
		// it replaces pointsById and sortedPoints with the points inside the box.
		if (null == searchLocation)
			return;
		
		if (null == database) {
			ensureDatabase();
			if (null == database)
				return;
		}

		if ((viewPoint.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			--PlaceMarkerView.refreshInterval;
		}
		
		// The box half-size comes from radiusMeters. The min/max swaps keep the BETWEEN bounds
		// in order.
		double minLatitude = searchLocation.getLatitude() - 
			ViewPointHelper.degreesOfLatitude(searchLocation.getLatitude(), radiusMeters);
		// Example: latitude 45.0 with a half-size of 0.05 degrees gives a box from 44.95 to 45.05.
		double maxLatitude = searchLocation.getLatitude() +			 
			ViewPointHelper.degreesOfLatitude(searchLocation.getLatitude(), radiusMeters);
		if (maxLatitude < minLatitude) {
			double temp = maxLatitude;
			maxLatitude = minLatitude;
			minLatitude = temp;
		}

		
		// The longitude half-size is computed from the search latitude, not from the longitude.
		double minLongitude = searchLocation.getLongitude() - 
			ViewPointHelper.degreesOfLongitude(searchLocation.getLatitude(), radiusMeters);
		double maxLongitude = searchLocation.getLongitude() +			 
			ViewPointHelper.degreesOfLongitude(searchLocation.getLatitude(), radiusMeters);
		if (maxLongitude < minLongitude) {
			double temp = maxLongitude;
			maxLongitude = minLongitude;
			minLongitude = temp;
		}

		// The bounds are doubles joined into the SQL text; BETWEEN includes both ends of the box.
		String sql = "select * from " + "gazetteer" + " where latitude between "
				+ minLatitude + " and " + maxLatitude 
				+ " and longitude between "
				+ minLongitude + " and " + maxLongitude;

		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			if (null != c)
				c.close();
			return;
		}
		
		if (c == null)
			return;

		// Built fresh on each call, so rows outside the new box drop out of pointsById.
		HashMap currentPoints = new HashMap(300, 0.8f);

		try {
			if (c.moveToFirst()) {
				do {
					// A row that fails to read is logged and skipped, and the loop goes on with
					// the next row.
					try {
						Location pointLocation = new Location(c.getString(c.getColumnIndex("name")));
						pointLocation.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
						pointLocation.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
						pointLocation.setAltitude(c.getDouble(c.getColumnIndex("elevation")));
						String gazetteerCode = c.getString(c.getColumnIndex("type"));
						int id = c.getInt(c.getColumnIndex("_id"));
						// An existing marker keeps its object and is only updated to the new
						// search location; a new row gets a new view.
						PlaceMarkerView point = (PlaceMarkerView) pointsById.get(id);
						if (null == point) 
							point = new PlaceMarkerView(viewPoint, searchLocation, pointLocation, gazetteerCode);
						else
							point.updateFromLocation(searchLocation);
						currentPoints.put(id, point);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		// assign the points, sorted by descending distance
		pointsById = currentPoints;
		// Sorting a separate list before the locked swap means a reader holding LOCK sees either
		// the old list or the new sorted one.
		ArrayList tmp = new ArrayList();
		tmp.addAll(currentPoints.values());
		Collections.sort(tmp, new DescendingPointComparator(this));
		synchronized (LOCK) {
			sortedPoints = tmp;
		}
    }
}
