/*
 * Orders PlaceMarkerView objects by distance, largest first.
 */
package com.welbenix.android.viewpoint;

import java.util.Comparator;

class DescendingComparator implements Comparator<Object>{
    final ARView owner;
    DescendingComparator(ARView owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object first, Object second) {
        PlaceMarkerView p1 = (PlaceMarkerView) first;
        PlaceMarkerView p2 = (PlaceMarkerView) second;
        // Distances 5 and 2 give -1, so 5 sorts first, and equal distances give 0; an argument of
        // any other type fails the cast.
        return p1.distance == p2.distance ? 0 : p1.distance > p2.distance ? -1 : 1;
    }

}
