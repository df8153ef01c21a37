/*
 * Picks int or float for range values: an Integer sample gives INTEGER, and any other Number gives
 * FLOAT.
 */
package com.welbenix.android.viewpoint;

/**
 * The number kinds a RangeSeekBar converts its values to.
 */
enum NumberType {
	FLOAT, INTEGER;

	static NumberType forNumber(Number value) {
		return value instanceof Integer ? INTEGER : FLOAT;
	}

	/**
	 * INTEGER truncates, so 20.9 gives 20.
	 */
	Number fromDouble(double value) {
		if (this == INTEGER) {
			return (int) value;
		}
		return (float) value;
	}
}
