/*
 * Animation that grows the snapshot view of the ViewPoint it reaches through the handler. On each
 * frame it sets the view's alpha and layout size, then requests layout.
 */
package com.welbenix.android.viewpoint;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ImageScaleAnimation extends Animation {
	
	final int startWidth;
	final float deltaWidth;
	final int startHeight;
	final float deltaHeight;
	final ViewPointHandler handler;

	ImageScaleAnimation(ViewPointHandler handler, int startWidth, float deltaWidth, int startHeight, float deltaHeight) { 
		super();
		this.handler = handler;
		this.startWidth = startWidth;
		this.deltaWidth = deltaWidth;
		this.startHeight = startHeight;
		this.deltaHeight = deltaHeight;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// interpolatedTime runs from 0 to 1, and times 500 it gives milliseconds of the 500 ms
		// run; alpha is 127 + 128 * t, so 127 at the start and 255 at the end.
		int alpha = (int) Math.ceil(127 + 0.256f * interpolatedTime * 500);
		// Width and height grow linearly by the per-millisecond deltas, e.g. 100 + 1.96 * 500 =
		// 1080 at the end.
		int w1 = (int) Math.ceil(startWidth + deltaWidth * interpolatedTime * 500);
		int h1 = (int) Math.ceil(startHeight + deltaHeight * interpolatedTime * 500);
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
