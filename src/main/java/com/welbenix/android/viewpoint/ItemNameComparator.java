/*
 * Orders PlaceMarkerView items by name with case-sensitive String.compareTo, so "Zurich" sorts
 * before "apple"; objects of other types fail the cast.
 */
package com.welbenix.android.viewpoint;

import java.util.Comparator;

class ItemNameComparator implements Comparator {
	
	final MarkerListAdapter adapter;
	
	ItemNameComparator(MarkerListAdapter adapter) { this.adapter = adapter; }
	
	@Override
	public int compare(final Object o1, final Object o2) { return compareItems((PlaceMarkerView)o1, (PlaceMarkerView)o2); }
	
	public int compareItems(PlaceMarkerView v1, PlaceMarkerView v2) { return v1.getName().compareTo(v2.getName()); }
}
