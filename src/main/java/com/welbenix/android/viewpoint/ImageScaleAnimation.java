package com.welbenix.android.viewpoint;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes snapshotView through its layout params on each frame instead of using a matrix, which is
 * why willChangeBounds returns true.
 */
class ImageScaleAnimation extends Animation {
	
	final int startX;
	final float deltaX;
	final int startY;
	final float deltaY;
	final ViewPointHandler handler;

	ImageScaleAnimation(ViewPointHandler handler, int left, float hTo, int top, float vTo) { 
		super();
		this.handler = handler;
		this.startX = left;
		this.deltaX = hTo;
		this.startY = top;
		this.deltaY = vTo;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// Alpha runs from 127 at t=0 to 127 + 0.256*500 = 255 at t=1.
		int alpha = (int) Math.ceil(127 + 0.256f * interpolatedTime * 500);
		// The deltas are per millisecond, so the 500 factor must match setDuration(500) in the
		// handler.
		int w1 = (int) Math.ceil(startX + deltaX * interpolatedTime * 500);
		int h1 = (int) Math.ceil(startY + deltaY * interpolatedTime * 500);
		handler.viewPoint.snapshotView.setAlpha(alpha);
		handler.viewPoint.snapshotView.getLayoutParams().height = h1;
		handler.viewPoint.snapshotView.getLayoutParams().width = w1;
		handler.viewPoint.snapshotView.requestLayout();
	}

    @Override
    public boolean willChangeBounds() {
        return true;
    }	
}
