/*
 * Exercises the data sources behind the app's heights and place names: the bundled geoid grid, the
 * MapQuest elevation and reverse-geocoding calls, the host geocoder with its MapQuest fallback,
 * and the gazetteer database copied from the assets. Network answers come either from MapQuestStub
 * or from a throwaway local HttpServer. The server's address reaches the code under test through a
 * system property, which is cleared again afterwards. The ViewPointHelper singleton is reset and
 * recreated before each test and reset after it, so every test runs against a fresh helper.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welbenix.android.viewpoint.mapquest.MapQuestStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The geoid grid, the MapQuest answers and the gazetteer file the places come from. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	/**
	 * A MapQuest info block with status 0 and no messages, added to bodies that should count as
	 * successful.
	 */
	private static final String OK = "\"info\":{\"statuscode\":0,\"messages\":[]}";
	private Application app;

	/** The platform geocoder of a host: answers addresses, or fails with a message. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Returned unchanged from every lookup while error is null; tests swap the list to change
		 * the answer.
		 */
		static List<Address> addresses = Collections.emptyList();
		/**
		 * When non-null, every lookup throws an IOException with this message, so the code under
		 * test sees one particular host failure.
		 */
		static String error;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
			if (error != null) {
				throw new IOException(error);
			}
			return addresses;
		}
	}

	@Before
	public void helper() {
		app = RuntimeEnvironment.getApplication();
		ViewPointHelper.reset();
		ViewPointHelper.getInstance(app);
	}

	@After
	public void resetHelper() {
		ViewPointHelper.reset();
	}

	/**
	 * A fix with 5 m accuracy, built through Device.location.
	 */
	private static Location at(double latitude, double longitude, double altitude) {
		return Device.location(latitude, longitude, altitude, 5);
	}

	/** A server on 127.0.0.1 giving the status and body for every request, while run runs. */
	private static void answering(int status, String body, Runnable run) throws IOException {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same answer, and the length header matches the UTF-8 bytes written.
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Points the MapQuest calls at this server for as long as run lasts.
		System.setProperty(MapQuestStub.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			run.run();
		} finally {
			server.stop(0);
			System.clearProperty(MapQuestStub.HOST_PROPERTY);
		}
	}

	@Test
	public void geoidGrid() throws Exception {
		ElevationGrid geoid = new ElevationGrid(app);
		// Geoid heights in metres, read from the grid for a fix at zero altitude, checked to 0.01
		// m.
		assertEquals("Snowdon", 54.58, geoid.getElevation(at(53.0685, -4.0763, 0)), 0.01);
		assertEquals("south of Sri Lanka", -96.75, geoid.getElevation(at(7.0, 80.0, 0)), 0.01);
		assertEquals("north pole", 13.61, geoid.getElevation(at(90, 123, 0)), 0.01);
		assertEquals("south pole", -29.53, geoid.getElevation(at(-90, -60, 0)), 0.01);
		// Longitude 359.9 lies in the last column, whose eastern neighbour wraps to column 0; -0.1
		// is the same meridian and must give the same value.
		assertEquals("the seam's last cell reads column 0", 36.113, geoid.getElevation(at(30.1, 359.9, 0)), 0.001);
		assertEquals("west longitudes wrap", 36.113, geoid.getElevation(at(30.1, -0.1, 0)), 0.001);
	}

	@Test
	public void elevationAnswers() throws Exception {
		// The stub serves canned MapQuest answers until the finally block stops it.
		MapQuestStub stub = MapQuestStub.start();
		try {
			Location snowdon = at(53.0685, -4.0763, 0);
			// A successful lookup writes the service's height into the same Location and returns
			// that object.
			assertSame(snowdon, ElevationService.fetchElevation(snowdon));
			assertEquals(1085, snowdon.getAltitude(), 0);
			Location sea = at(40, -30, 7);
			// For this point null comes back and the fix keeps its own altitude of 7.
			assertNull("-32768 is no data", ElevationService.fetchElevation(sea));
			assertEquals(7, sea.getAltitude(), 0);

			// Along a ray: the first point under the ground ends the walk.
			Location low = at(53.0804, -4.0213, 2000), summit = at(53.0685, -4.0763, 900), beyond = at(53.06, -4.1, 5);
			// Each point walked gets the service's height written into it; summit, at 900 m
			// against 1085 m of ground, is the first point under the ground and is returned, so
			// beyond keeps its 5.
			assertSame(summit, ElevationService.fetchElevations(Arrays.asList(low, summit, beyond)));
			assertNotEquals("the service's height", 2000, low.getAltitude(), 0);
			assertEquals(1085, summit.getAltitude(), 0);
			assertEquals(5, beyond.getAltitude(), 0);
			// An empty list gives null.
			assertNull(ElevationService.fetchElevations(Collections.<Location>emptyList()));
		} finally {
			stub.stop();
		}

		Location place = at(53, -4, 3);
		// A 200 answer whose info status is not zero still yields the height when the profile has
		// one.
		answering(200, "{\"elevationProfile\":[{\"height\":640}],\"info\":{\"statuscode\":400,\"messages\":[\"partial\"]}}",
				() -> assertEquals(640, ElevationService.fetchElevation(place).getAltitude(), 0));
		// With an empty profile, fetchElevation returns the Location unchanged, still at 640 from
		// the last answer, while fetchElevations returns null.
		answering(200, "{\"elevationProfile\":[]," + OK + "}", () -> {
			assertEquals(640, ElevationService.fetchElevation(place).getAltitude(), 0);
			assertNull(ElevationService.fetchElevations(Arrays.asList(place)));
		});
		answering(200, "{\"elevationProfile\":[{\"height\":1}]}", () -> {
			assertNull("no info", ElevationService.fetchElevation(place));
			assertNull(ElevationService.fetchElevations(Arrays.asList(place)));
		});
		// An HTTP error status and a body that is not JSON both give null; neither touches the
		// altitude, which the last line shows is still 640.
		answering(500, "{\"elevationProfile\":[{\"height\":1}]," + OK + "}",
				() -> assertNull(ElevationService.fetchElevation(place)));
		answering(200, "<html>busy</html>", () -> assertNull(ElevationService.fetchElevation(place)));
		assertEquals(640, place.getAltitude(), 0);
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void reverseGeocoding() throws Exception {
		String unknown = app.getString(R.string.unknown_location);
		Location llanberis = at(53.117, -4.129, 0);
		// Sets ReverseGeocoder's static geocoder field to null here and again in finally, so this
		// test and later ones each begin without one.
		ReflectionHelpers.setStaticField(ReverseGeocoder.class, "geocoder", null);
		try {
			Address address = new Address(Locale.UK);
			address.setPostalCode("LL55 4UR");
			HostGeocoder.addresses = Arrays.asList(address);
			// The name falls back through the address fields: the postal code when nothing else is
			// set, the locality once it is set, and the sub-locality over both.
			assertEquals(address.getPostalCode(), ReverseGeocoder.getSubLocality(app, llanberis));
			address.setLocality("Llanberis");
			assertEquals("Llanberis", ReverseGeocoder.getSubLocality(app, llanberis));
			address.setSubLocality("Gallt y Glyn");
			assertEquals("Gallt y Glyn", ReverseGeocoder.getSubLocality(app, llanberis));
			HostGeocoder.addresses = Collections.emptyList();
			// An empty address list gives the unknown-location text.
			assertEquals(unknown, ReverseGeocoder.getSubLocality(app, llanberis));
			HostGeocoder.error = "Timed out";
			assertEquals("only a missing service asks MapQuest", unknown, ReverseGeocoder.getSubLocality(app, llanberis));

			// Only this error message sends the lookup on to MapQuest; here the stub answers,
			// naming Llanberis.
			HostGeocoder.error = "Service not Available";
			MapQuestStub stub = MapQuestStub.start();
			try {
				assertEquals("Llanberis", ReverseGeocoder.getSubLocality(app, llanberis));
				assertEquals("Beddgelert", ReverseGeocoder.reverseGeocodeMapQuest(app, at(53.012, -4.1, 0)));
			} finally {
				stub.stop();
			}
		} finally {
			HostGeocoder.error = null;
			ReflectionHelpers.setStaticField(ReverseGeocoder.class, "geocoder", null);
		}

		// MapQuest bodies paired with the name each should give: the postal code is used only when
		// adminArea5 is present and empty; a missing adminArea5, empty results or a missing info
		// block give the unknown text; a non-zero status still gives the name it carries.
		String[][] answers = {
				{ "{\"results\":[{\"locations\":[{\"adminArea5\":\"\",\"postalCode\":\"LL55\"}]}]," + OK + "}", "LL55" },
				{ "{\"results\":[{\"locations\":[{\"adminArea5\":\"\",\"postalCode\":\"\"}]}]," + OK + "}", unknown },
				{ "{\"results\":[{\"locations\":[{\"postalCode\":\"LL55\"}]}]," + OK + "}", unknown },
				{ "{\"results\":[]," + OK + "}", unknown },
				{ "{\"results\":[{\"locations\":[{\"adminArea5\":\"Nant Peris\",\"postalCode\":\"\"}]}],"
						+ "\"info\":{\"statuscode\":403,\"messages\":[\"key\"]}}", "Nant Peris" },
				{ "{\"results\":[{\"locations\":[{\"adminArea5\":\"Nant Peris\",\"postalCode\":\"\"}]}]}", unknown } };
		for (String[] answer : answers) {
			// The body is also the failure message, so a failing case names itself.
			answering(200, answer[0], () -> assertEquals(answer[0], answer[1], ReverseGeocoder.reverseGeocodeMapQuest(app, llanberis)));
		}
		// A 503 with an empty body gives the unknown text.
		answering(503, "", () -> assertEquals(unknown, ReverseGeocoder.reverseGeocodeMapQuest(app, llanberis)));
	}

	@Test
	public void gazetteerCopyAndVersion() throws Exception {
		// Built but not created; the activity is passed to the database as its context, with a
		// handler on the main looper.
		ViewPoint viewPoint = Robolectric.buildActivity(ViewPoint.class).get();
		Handler handler = new Handler(Looper.getMainLooper());
		String path = app.getDatabasePath("gazetteer.db").getPath();

		GazetteerDatabase gazetteer = new GazetteerDatabase(viewPoint, handler);
		// ensureDatabase puts the asset copy at gazetteer.db; the row count and the integrity
		// check confirm a whole file.
		gazetteer.ensureDatabase();
		SQLiteDatabase db = gazetteer.getReadableDatabase();
		long places = DatabaseUtils.queryNumEntries(db, "gazetteer");
		assertTrue(places > 30);
		assertEquals("ok", DatabaseUtils.stringForQuery(db, "pragma integrity_check", null));
		gazetteer.close();

		// A file of the right version stays, whatever it holds.
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting the peaks makes the file differ from the asset while keeping its version, so a
		// smaller count after ensureDatabase proves the file was not copied again.
		db.delete("gazetteer", "type = ?", new String[] { "peak" });
		db.close();
		gazetteer = new GazetteerDatabase(viewPoint, handler);
		gazetteer.ensureDatabase();
		long kept = DatabaseUtils.queryNumEntries(gazetteer.getReadableDatabase(), "gazetteer");
		assertTrue(kept < places);
		gazetteer.close();

		// Another version is deleted and copied again from the assets.
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// A version other than 3 is stale; after ensureDatabase the full count and version 3 are
		// back.
		db.execSQL("update db_version set version = ?", new Object[] { 2 });
		db.close();
		gazetteer = new GazetteerDatabase(viewPoint, handler);
		gazetteer.ensureDatabase();
		db = gazetteer.getReadableDatabase();
		assertEquals(places, DatabaseUtils.queryNumEntries(db, "gazetteer"));
		assertEquals(3, DatabaseUtils.longForQuery(db, "select version from db_version", null));
		gazetteer.close();
	}
}
