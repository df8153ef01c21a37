/*
 * Draws a compass-rose bitmap at the canvas centre and turns it by random steps whose direction
 * flips at random intervals. Each draw paints at the current angle and then calls advance, so an
 * angle change shows on the following frame.
 */
package com.welbenix.android.viewpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class CompassRose {
	
	private Bitmap roseBitmap;
	private Paint paint;
	private int centerX;
	private int centerY;
	private int left;
	private int top;
	private float rotation;
	private float rotationStep = 1.0f;
	private int frameCounter;
	private int changeInterval = 5;
	private int reverseInterval = 30;
	
	public CompassRose(Context context, Canvas canvas) {
		roseBitmap = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.compass_rose )).getBitmap();
		
		paint = new Paint();
		paint.setAntiAlias(true);

		// The position is fixed once here: a 480x800 canvas and a 200x200 bitmap give centre
		// (240,400) and top-left (140,300).
		centerX = canvas.getWidth() >> 1;
		centerY = canvas.getHeight() >> 1;
		
		left = centerX - (roseBitmap.getWidth() >> 1);
		top = centerY - (roseBitmap.getHeight() >> 1);
	}
	
	public void draw(Canvas canvas) { 
		canvas.save();
		canvas.rotate(rotation, centerX, centerY);
		canvas.drawBitmap(roseBitmap, left, top, paint);
		canvas.restore();
		
		advance();
	}
	
	
	private void advance() {
		// previousCount holds the value before the increment.
		int previousCount = frameCounter++;
		
		// The new interval is tested against the running counter, not counted from this frame: if
		// it becomes 7 at count 5, the next change comes at count 7.
		if( previousCount % changeInterval == 0) {
			changeInterval = (int) ((Math.random() * 5.0) + 5.0);
			
			float step = (float) ( (Math.random() * 15.0) + 5.0);

			// the reversal check uses the already incremented counter
			if(frameCounter % reverseInterval == 0) 
			{
				reverseInterval = (int) ((Math.random() * 50.0) + 5.0);
				rotationStep *= -1.0f;
			}
			
			// Java's % keeps the sign, so 355 + 12.5 gives 7.5 and -355 - 12.5 gives -7.5.
			rotation = (rotationStep * step + rotation) % 360.0f;
		}
	}
	
}
