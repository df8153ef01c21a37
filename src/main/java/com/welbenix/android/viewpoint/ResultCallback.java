package com.welbenix.android.viewpoint;

/**
 * Receives a RangeSeekBar's current minimum and maximum values.
 */
public interface ResultCallback {
    void onResult(RangeSeekBar bar, Object minValue, Object maxValue);
}
