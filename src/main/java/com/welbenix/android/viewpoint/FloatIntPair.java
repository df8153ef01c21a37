package com.welbenix.android.viewpoint;

class FloatIntPair {
	
	public float value;
	public int count;
	
	public FloatIntPair(float value, int count) {
		this.value = value;
		this.count = count;
	}
	
}
