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
	
	public float[] filter(float[] values) {
		
		float lowPassTimeConstant = smoothing;
		int pow = power;
		
		for (int i = 0; i < 3; ++i) {
			previous[i] = current[i];
			float dif = values[i] - previous[i];
			float afBeta = lowPassTimeConstant * dif;
			for (int j = 1; j < pow; ++j) {
				afBeta = Math.abs(dif) * afBeta;
			}
			if (afBeta > Math.abs(dif) || afBeta < -Math.abs(dif)) {
				afBeta = dif;
			}
			current[i] = previous[i] + afBeta;
		}
		
		return current;
		
	}
	
}
