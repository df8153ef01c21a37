/*
 * Holds a smoothing factor and an integer power together, the same pair SmoothingFilter takes.
 */
package com.welbenix.android.viewpoint;

class FloatIntPair {
	
	public float smoothing;
	public int power;
	
	public FloatIntPair(float smoothing, int power) {
		this.smoothing = smoothing;
		this.power = power;
	}
	
}
