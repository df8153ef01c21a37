/*
 * Orders PlaceMarkerView objects farthest first by their distance field, so a sorted list starts
 * with the most distant point.
 */
package com.welbenix.android.viewpoint;

import java.util.Comparator;

class DescendingPointComparator implements Comparator {

	final GazetteerDatabase points;

	DescendingPointComparator(GazetteerDatabase points) {
		super();
		this.points = points;
	}

	public int compare(Object o1, Object o2) {
		return compareDescending((PlaceMarkerView) o1, (PlaceMarkerView) o2);
	}

	public int compareDescending(PlaceMarkerView lhs, PlaceMarkerView rhs) {
		// Example: distances 20 and 10 give -1, so 20 sorts first; 10 and 20 give 1; equal
		// distances give 0 and keep no set order.
		return (lhs.distance == rhs.distance ? 0 : (lhs.distance > rhs.distance ? -1 : 1));
	};
}
