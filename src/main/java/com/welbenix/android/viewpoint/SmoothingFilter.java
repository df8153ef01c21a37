/*
 * Moves each stored component of a three-component vector toward the new reading by a step that
 * grows with the size of the change; the state starts at zero and persists between calls.
 */
package com.welbenix.android.viewpoint;

// A simple power of exponent low-pass filter for vectors.

public class SmoothingFilter {
	
	private int power;
	private float smoothing;
	private float[] previous = new float[3];
	private float[] current = new float[3];
	
	public SmoothingFilter(float smoothing, int power) {
		this.smoothing = smoothing;
		this.power = power;
	}
	
	public void setParams(float smoothing, int power) {
		this.smoothing = smoothing;
		this.power = power;
	}
	
	/**
	 * Step is smoothing times dif times |dif| to the power minus one, capped at dif; e.g.
	 * smoothing 0.5, power 2, state 0: reading 1 gives 0.5, reading 4 gives 8, capped to 4.
	 */
	public float[] filter(float[] values) {
		
		for (int i = 0; i < 3; ++i) {
			previous[i] = current[i];
			float dif = values[i] - previous[i];
			float step = smoothing * dif;
			for (int j = 1; j < power; ++j) {
				step = Math.abs(dif) * step;
			}
			if (step > Math.abs(dif) || step < -Math.abs(dif)) {
				step = dif;
			}
			current[i] = previous[i] + step;
		}
		
		// This is the filter's own state array, overwritten by the next call.
		return current;
		
	}
	
}
