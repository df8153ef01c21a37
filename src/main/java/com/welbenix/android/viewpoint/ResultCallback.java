/*
 * Callback receiving a RangeSeekBar together with its chosen minimum and maximum values.
 */
package com.welbenix.android.viewpoint;

public interface ResultCallback<T extends Number> {
    void onResult(RangeSeekBar<T> bar, T minValue, T maxValue);
}
