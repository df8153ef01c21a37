// Stand-in for the Google Maps v1 add-on (a renderer, not rebuilt): see README, stubs/.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's Projection: Web-Mercator maths with 256-pixel tiles at
 * the controller's centre and zoom, the centre lying at the middle of the map view.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Map width of the whole world in pixels: 2^zoom tiles of 256 pixels. */
	private double worldSize() {
		return 256.0 * (1 << mapView.getController().zoom);
	}

	/** x of a longitude, 0 to 1 from 180 W eastwards. */
	private static double x(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0;
	}

	/** y of a latitude, 0 to 1 from the top of the Mercator square southwards. */
	private static double y(int latitudeE6) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out) {
		GeoPoint center = mapView.getController().center;
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round((x(in.getLongitudeE6()) - x(center.getLongitudeE6())) * worldSize() + mapView.getWidth() / 2.0);
		out.y = (int) Math.round((y(in.getLatitudeE6()) - y(center.getLatitudeE6())) * worldSize() + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getController().center;
		double mx = x(center.getLongitudeE6()) + (x - mapView.getWidth() / 2.0) / worldSize();
		double my = y(center.getLatitudeE6()) + (y - mapView.getHeight() / 2.0) / worldSize();
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round((mx * 360.0 - 180.0) * 1E6));
	}
}
