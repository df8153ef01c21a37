/*
 * Map overlay that keeps its own item list and shows items with balloons. Every add or clear calls
 * populate, which makes the base overlay read size and createItem again. A balloon tap is reported
 * as not handled, while a long click hides the balloon.
 */
package com.welbenix.android.viewpoint;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class MarkerOverlay extends BalloonItemizedOverlay {
	
	public static boolean showOnlyFlag = false;
	
	private Context context;
	/**
	 * Positions here are the indexes passed to createItem.
	 */
	private ArrayList items = new ArrayList();
	
	public MarkerOverlay(Drawable marker, MapView mapView) {
		super(boundCenter(marker), mapView);
		context = mapView.getContext();
	}
	
	public void clearItems() {
		// populate must follow each change, or the base class keeps the old items.
		items.clear();
		populate();
	}
	
	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
	
	@Override
	protected boolean onBalloonTap(int i, OverlayItem item) {
		return false;
	}
	
	@Override
	protected boolean onBalloonLongClick(int i, OverlayItem item) {
		hideBalloon();
		return true;
	}
	
}
