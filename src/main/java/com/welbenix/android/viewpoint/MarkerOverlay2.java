/*
 * A map overlay of place markers with balloons, keeping a PlaceMarkerView list parallel to its
 * OverlayItem list. An update runs clearItems, then addItem for each marker, then refresh.
 * clearItems flags the marker whose balloon is open, addItem picks that marker out as the item to
 * refocus, and refresh repopulates the overlay and either refocuses that item or hides the
 * balloon.
 */
package com.welbenix.android.viewpoint;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class MarkerOverlay2 extends BalloonItemizedOverlay {
	private OverlayItem focusedItem;
	private ArrayList markers = new ArrayList();
	private ArrayList items = new ArrayList();
	  
    public MarkerOverlay2(Drawable defaultMarker, MapView mapView) {
        super(boundCenter(defaultMarker), mapView);
        mapView.getContext();
    }

    public void clearItems() {
      	 // When a balloon is open, its marker is flagged restoreFocus so that the next addItem
      	 // makes it the focused item.
      	 if (this.isBalloonOpen() && this.getFocus() != null && this.getLastFocusedIndex() > -1) {
     		// markers and items share indexes, so the last focused overlay index also names the
     		// PlaceMarkerView.
     		PlaceMarkerView pmv = (PlaceMarkerView)markers.get(this.getLastFocusedIndex());
     		pmv.restoreFocus = true;
      	 }
     	 focusedItem = null;
     	 this.setLastFocusedIndex(-1);
     	 markers.clear();
    	 items.clear();
    	 // populate() rebuilds the overlay from size() and createItem, which are empty at this
    	 // point.
    	 populate();
    }
    
    public void addItem(PlaceMarkerView pmv, OverlayItem item) {
    	markers.add(pmv);
      	items.add(item);
    	// The restoreFocus flag is consumed here. If several markers carry it, the last one added wins
    	// focus.
    	if (pmv.restoreFocus) {
    		pmv.restoreFocus = false;
    		focusedItem = item;
    	}  
    }
    
    public void refresh() {
        populate();
    	if (focusedItem != null) {
    		// The index is looked up in the fresh items list before focusing, so it matches the
    		// repopulated overlay.
    		this.setLastFocusedIndex(items.indexOf(focusedItem));
            this.setFocus(focusedItem);
    	} else {
            this.hideBalloon();
    	}
    }

	@Override
	protected OverlayItem createItem(int i) {
		return (OverlayItem)items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

    @Override
    protected boolean onBalloonTap(int index, OverlayItem item) {
        return false;
    }
    
    @Override
    protected boolean onBalloonLongClick(int index, OverlayItem item) {      
        this.hideBalloon();
        return true;
    }
}
