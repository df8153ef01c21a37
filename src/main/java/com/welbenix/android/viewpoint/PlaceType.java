/*
 * Place categories with integer codes 1 to 9 in declaration order; toString gives the lower-case
 * name, e.g. "castle", using Locale.US.
 */
package com.welbenix.android.viewpoint;

import java.util.Locale;

public enum PlaceType {
	CITY(1), TOWN(2), VILLAGE(3), HAMLET(4), PEAK(5), CASTLE(6), RUINS(7), MONUMENT(8), CUSTOM(9);
	
	private int v;
	
	PlaceType(int value) { v = value; }	
	public int getValue() { return v; }
	
	@Override
	public String toString() { return super.toString().toLowerCase(Locale.US); }
}
