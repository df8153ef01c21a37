// Stand-in for the Google Maps v1 add-on (a renderer, not rebuilt): see README, stubs/.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws the default marker at each item
 * that populate() took from createItem, and a tap on an item's marker calls onTap(index), the
 * item drawn last (topmost) first.
 */
public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private OverlayItem focus;
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its centre lies on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final OverlayItem getItem(int position) {
		return items.get(position);
	}

	public OverlayItem getFocus() {
		return focus;
	}

	public void setFocus(OverlayItem item) {
		focus = item;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	public void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			if (defaultMarker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, while the add-on's ItemizedOverlay also draws a
		// darkened, skewed copy of each marker in that pass.
		if (shadow) {
			return;
		}
		Point at = new Point();
		for (OverlayItem item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
