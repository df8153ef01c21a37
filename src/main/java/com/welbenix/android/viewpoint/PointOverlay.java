/*
 * Balloon map overlay whose items come from three parallel lists kept at matching positions:
 * marker views, overlay items, and each item's position in the application dataset. A refresh runs
 * clearItems, then addItem for each point, then refreshSelection, which calls populate and
 * reselects the item that had focus before the clear. A long click on a balloon deletes that item
 * from the lists and from the dataset.
 */
package com.welbenix.android.viewpoint;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class PointOverlay extends BalloonItemizedOverlay { 

	/**
	 * markers, items and indexes must keep the same length and order; each add and remove here
	 * touches all three.
	 */
	private ArrayList markers = new ArrayList();
	private ArrayList items = new ArrayList();
	private ArrayList indexes = new ArrayList();
	private OverlayItem selectedItem;
	private MapView mapView;
	private ViewPointApplication application;

	public PointOverlay(Drawable marker, MapView mapView, ViewPointApplication application) { 
		super(boundCenter(marker), mapView); 
		this.mapView = mapView;
	    this.application = application;
	} 
	 
	public void clearItems() {
		// Flags the focused marker restoreFocus, so the next addItem selects it after the
		// rebuild.
		if (isBalloonOpen() && null != getFocus() && getLastFocusedIndex() > -1)
			((PlaceMarkerView) markers.get(getLastFocusedIndex())).restoreFocus = true;
		selectedItem = null;
		setLastFocusedIndex(-1);
		markers.clear();
		items.clear();	
		indexes.clear();	
		populate();
	}

	/**
	 * Does not call populate; the map sees new items only after refreshSelection.
	 */
	public void addItem(PlaceMarkerView placeMarker, OverlayItem item, int index) {
		markers.add(placeMarker);
		items.add(item);
		indexes.add(index);
		// restoreFocus acts as a one-shot selection flag: it moves into selectedItem and is cleared.
		if (placeMarker.restoreFocus) {
			placeMarker.restoreFocus = false;
			selectedItem = item;
		}
	}
	
	public void refreshSelection() {
		populate();
		if (null != selectedItem) {
			setLastFocusedIndex(items.indexOf(selectedItem));
			setFocus(selectedItem);
		} else
			hideBalloon();
	}

	protected OverlayItem createItem(int i) { 
		return (OverlayItem) items.get(i); 
	} 
 
	public int size() {
		return items.size(); 
	}
 
	@Override 
	protected boolean onBalloonTap(int index, OverlayItem item) { 
		return false;
	}

	@Override 
	protected boolean onBalloonLongClick(int index, OverlayItem item) {	
		hideBalloon();
		markers.remove(index);
		items.remove(index);
		// index is an int, so ArrayList.remove(int) removes by position and returns the stored
		// dataset position.
		int pos = (Integer) indexes.remove(index);
		application.getDataset().removeMarkerAt(pos);
		// After the removal, no item is left focused.
		setLastFocusedIndex(-1);
		populate();
		mapView.postInvalidate();
		return true;
	}
}
