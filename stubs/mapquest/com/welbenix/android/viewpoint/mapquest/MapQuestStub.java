// Stand-in for the MapQuest elevation and reverse-geocoding server: see README, stubs/.
package com.welbenix.android.viewpoint.mapquest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the MapQuest elevation and reverse-geocoding service: an HTTP server on 127.0.0.1
 * answering /elevation/v1/profile (latLngCollection) and /geocoding/v1/reverse (location) in the
 * JSON shape ElevationService and ReverseGeocoder read. It computes from snowdonia.csv, real spot
 * heights and places of Snowdonia: a height by inverse-distance weighting of the nearest spot
 * heights (-32768, no data, farther than 10 km from all of them), a name and postcode from the
 * nearest place. start() points the app's MapQuest URLs at it through HOST_PROPERTY.
 */
public class MapQuestStub {
	public static final String HOST_PROPERTY = "viewpoint.mapquest.host";
	/** Relative to the project's base directory, where Maven runs the tests. */
	private static final String DATA_FILE = "stubs/mapquest/snowdonia.csv";
	private static final int NO_DATA = -32768;
	private static final double MAX_METRES = 10000.0;
	private static final int NEAREST = 4;
	private static final String INFO_OK = "\"info\":{\"statuscode\":0,\"messages\":[]}";

	private record Spot(String name, double lat, double lon, int height, String postcode) {
		double metresTo(double toLat, double toLon) {
			double dy = (toLat - lat) * 111200.0;
			double dx = (toLon - lon) * 111200.0 * Math.cos(Math.toRadians(lat));
			return Math.hypot(dx, dy);
		}
	}

	private final List<Spot> spots = new ArrayList<Spot>();
	private final HttpServer server;

	private MapQuestStub() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) {
				String[] f = line.split(",", -1);
				spots.add(new Spot(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), Integer.parseInt(f[3]), f[4]));
			}
		}
		// Unlike MapQuest, which requires a key parameter, neither handler reads or checks one,
		// and every answer is sent with status 200.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/elevation/v1/profile", exchange -> {
			String[] c = param(exchange, "latLngCollection").split(",");
			StringBuilder profile = new StringBuilder();
			for (int i = 0; i + 1 < c.length; i += 2) {
				profile.append(i > 0 ? "," : "").append("{\"height\":")
						.append(height(Double.parseDouble(c[i]), Double.parseDouble(c[i + 1]))).append('}');
			}
			// The info status is always 0 with no messages, whereas the real service reports
			// errors there.
			answer(exchange, "{\"elevationProfile\":[" + profile + "]," + INFO_OK + "}");
		});
		server.createContext("/geocoding/v1/reverse", exchange -> {
			String[] c = param(exchange, "location").split(",");
			Spot place = nearestPlace(Double.parseDouble(c[0]), Double.parseDouble(c[1]));
			// The real reverse-geocoding result carries many more location fields, such as street,
			// country and coordinates; here only adminArea5 and postalCode are filled, from the
			// nearest place that has a postcode.
			answer(exchange, "{\"results\":[{\"locations\":[{\"adminArea5\":\"" + place.name()
					+ "\",\"postalCode\":\"" + place.postcode() + "\"}]}]," + INFO_OK + "}");
		});
	}

	/** Starts a stand-in on a free port and sets HOST_PROPERTY to its base URL. */
	public static MapQuestStub start() throws IOException {
		MapQuestStub stub = new MapQuestStub();
		stub.server.start();
		System.setProperty(HOST_PROPERTY, "http://127.0.0.1:" + stub.server.getAddress().getPort());
		return stub;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty(HOST_PROPERTY);
	}

	int height(double lat, double lon) {
		List<Spot> near = new ArrayList<Spot>(spots);
		near.sort(Comparator.comparingDouble(s -> s.metresTo(lat, lon)));
		if (near.get(0).metresTo(lat, lon) > MAX_METRES) {
			return NO_DATA;
		}
		double sum = 0;
		double weights = 0;
		for (Spot s : near.subList(0, NEAREST)) {
			double d = s.metresTo(lat, lon);
			if (d < 1.0) {
				return s.height();
			}
			sum += s.height() / (d * d);
			weights += 1 / (d * d);
		}
		return (int) Math.round(sum / weights);
	}

	Spot nearestPlace(double lat, double lon) {
		Spot nearest = null;
		for (Spot s : spots) {
			if (!s.postcode().isEmpty() && (nearest == null || s.metresTo(lat, lon) < nearest.metresTo(lat, lon))) {
				nearest = s;
			}
		}
		return nearest;
	}

	private static String param(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
