/*
 * Smooths a sensor vector by moving the previous value part-way toward the new input, choosing
 * that fraction from how far the two three-element vectors are apart.
 */
package com.welbenix.android.viewpoint;

public class LowPassFilter {

	/** Time smoothing constant for low-pass filter
	 * 0 <= alpha <= 1 ; a smaller value basically means more smoothing
	 */
	private static final float ALPHA_MIN = 0.001f;    
	private static final float ALPHA_MID = 0.3f;
	private static final float ALPHA_MAX = 0.6f;
	private static final float ALPHA_DEFAULT = 0.333f;
	
/**
 * Only the static methods are used; the private constructor blocks instances.
 */
private LowPassFilter() {}
	
	
	public static float[] lowPass( float xMaxThresh, float xMinThresh, float[] input, float[] prev ) {
        if ( input == null || prev == null )
        {
            throw new NullPointerException("input and prev float arrays must be non-NULL");
        }
        if ( input.length != prev.length )
        {
            throw new IllegalArgumentException("input and prev must be the same length");
        }
 
        float alpha = computeAlpha(xMaxThresh, xMinThresh, input, prev);
        for ( int i=0; i < input.length; i++ )
        {
            // prev is updated in place and returned: prev 0, input 10 and alpha 0.3 give 3.
            prev[i] = prev[i] + alpha * (input[i] - prev[i]);
        }
        
        return prev;
    }
	
	
	private static final float computeAlpha(float xMaxThresh, float xMinThresh, float[] input, float[] prev) {
    	
    	float alpha;
    	
    	// Arrays of any other length, including empty ones, skip the distance test and use
    	// ALPHA_DEFAULT.
    	if(prev.length == 3 && input.length == 3) {
    		float x1 = input[0];
    		float y1 = input[1];
    		float z1 = input[2];
    		
    		float x2 = prev[0];
    		float y2 = prev[1];
    		float z2 = prev[2];
    		
    		float xDist = (float) Math.sqrt( (float) (
    							Math.pow(x2 - x1, 2) +
    							Math.pow(y2 - y1, 2) +
    							Math.pow(z2 - z1, 2) ) );
    		
    		// Example: input (3,4,0) and prev (0,0,0) give distance 5; with xMaxThresh 2 alpha is
    		// 0.3, and with xMaxThresh above 5 it is 0.001. A NaN distance fails every test and
    		// gets ALPHA_MAX.
    		if(xDist < xMaxThresh)
    			alpha = ALPHA_MIN;
    		else if(xDist >= xMaxThresh || xDist < xMinThresh )
    			alpha = ALPHA_MID;
    		else
    			alpha = ALPHA_MAX;
    		
    	} else 
        	alpha = ALPHA_DEFAULT;
        
        return alpha;
    }
}
