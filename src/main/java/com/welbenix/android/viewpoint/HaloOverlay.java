/*
 * Draws a translucent map halo around a location. setLocation turns the location and two radii in
 * meters into GeoPoints: the center and points due east at each radius and at 1.1 times
 * ARView.horizonDistance. draw projects them to pixels, takes horizontal pixel distances as radii,
 * fills a full circle or a bearing wedge with one band left clear, and strokes its outline.
 * Nothing is drawn until setLocation has been called.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.location.Location;
import android.os.Build;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class HaloOverlay extends Overlay {
	private int edgeLat;
	private int edgeLng;
	private int secondEdgeLat;
	private int secondEdgeLng;
	private int centerLat;
	private int centerLng;
	private int haloLat;
	private int haloLng;
	private GeoPoint edgePoint;
	private GeoPoint secondEdgePoint;
	private GeoPoint centerPoint;
	private GeoPoint haloPoint;
	private Paint fillPaint;
	private Paint strokePaint;
	
	public HaloOverlay() {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0x30000000);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0xAA000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2f);
	}

	public HaloOverlay setLocation(Location location, float meters,
			float secondMeters) {
		// GeoPoint takes integer microdegrees, so latitude 47.5 becomes 47500000. Every edge point
		// shares the center's latitude, which places each one due east of the center.
		haloLat = edgeLat = secondEdgeLat = centerLat = (int) (1e6 * location.getLatitude());
		centerLng = (int) (1e6 * location.getLongitude());
		edgeLng = (int) (1e6 * (location.getLongitude() + ViewPointHelper
				.degreesOfLongitude(location.getLatitude(), meters)));
		secondEdgeLng = (int) (1e6 * (location.getLongitude() + ViewPointHelper
				.degreesOfLongitude(location.getLatitude(), secondMeters)));
		// The halo reaches 1.1 times ARView.horizonDistance from the center.
		haloLng = (int) (1e6 * (location.getLongitude() + ViewPointHelper
				.degreesOfLongitude(location.getLatitude(), 1.1f * ARView.horizonDistance)));
		centerPoint = new GeoPoint(centerLat, centerLng);
		edgePoint = new GeoPoint(edgeLat, edgeLng);
		secondEdgePoint = new GeoPoint(secondEdgeLat, secondEdgeLng);
		haloPoint = new GeoPoint(haloLat, haloLng);
		return this;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// clipPath is unsupported on hardware-accelerated canvases on older Android releases, so
		// the halo is not drawn there; isHardwareAccelerated exists from API level 11 on.
		final boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		boolean hardwareAccelerated = honeycombOrLater ? canvas
				.isHardwareAccelerated() : false;
		// Drawing happens only on the non-shadow pass, once setLocation has run, and only on
		// canvases without hardware acceleration.
		if (!shadow && centerPoint != null && !hardwareAccelerated) {
			Projection projection = mapView.getProjection();

			Point screenPts = new Point();
			projection.toPixels(centerPoint, screenPts);
			float cx = screenPts.x;
			float cy = screenPts.y;

			projection.toPixels(edgePoint, screenPts);
			// The edge point shares the center's latitude, so the horizontal pixel distance alone
			// gives the on-screen radius.
			float r = Math.abs(screenPts.x - cx);

			projection.toPixels(secondEdgePoint, screenPts);
			float r2 = Math.abs(screenPts.x - cx);

			projection.toPixels(haloPoint, screenPts);
			float rh = Math.abs(screenPts.x - cx);

			Rect oldClip = new Rect(canvas.getClipBounds());
			canvas.save();

			Path clipCenter = new Path();
			// The clips below keep the mask minus the band between radius r and r2 - 1. For
			// example, with r = 50 and r2 = 120 the fill covers the first 50 px and everything
			// from 119 px out to rh. If r is at least r2 - 1, that band is empty.
			clipCenter.addCircle(cx, cy, r2 - 1, Path.Direction.CW);

			Path clipOuter = new Path();
			clipOuter.addCircle(cx, cy, r, Path.Direction.CW);

			Path clipMask = new Path();
			RectF clipRect = new RectF();

			// A targetBearing above -1 counts as a set bearing. The wedge spans filterAngle
			// centered on it, and 90 is subtracted because Canvas angles start at the +x axis
			// rather than at north. For example, bearing 90 with angle 60 starts at -30 and sweeps
			// to 30, so it is centered on the east direction.
			if (ARView.filtering && ARView.targetBearing > -1.0f) {
				clipRect.set(cx - rh, cy - rh, cx + rh, cy + rh);
				// Starting the path at the center makes the closed arc a pie wedge rather than a
				// chord segment.
				clipMask.moveTo(clipRect.centerX(), clipRect.centerY());
				clipMask.arcTo(clipRect,
						(ARView.targetBearing - (ARView.filterAngle / 2f))
								- 90f, ARView.filterAngle);
				clipMask.close();
			} else {
				clipMask.addCircle(cx, cy, rh, Path.Direction.CW);
			}

			canvas.clipPath(clipCenter);
			canvas.clipPath(clipOuter, Region.Op.DIFFERENCE);
			// REVERSE_DIFFERENCE keeps the mask minus the current clip, and that result is no
			// longer bounded by the old clip, so the next line intersects it with the original
			// bounds again.
			canvas.clipPath(clipMask, Region.Op.REVERSE_DIFFERENCE);
			canvas.clipRect(oldClip);
			canvas.drawCircle(cx, cy, rh, fillPaint);
			// Restoring drops the clip, so the outline is stroked in full, band included.
			canvas.restore();

			if (ARView.filtering && ARView.targetBearing > -1.0f) {
				canvas.drawArc(clipRect,
						(ARView.targetBearing - (ARView.filterAngle / 2f))
								- 90f, ARView.filterAngle, true,
						strokePaint);
			} else {
				canvas.drawCircle(cx, cy, rh, strokePaint);
			}
		}
		super.draw(canvas, mapView, shadow);
	}
}
