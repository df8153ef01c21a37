/*
 * A single-method callback that receives a Bitmap once it is ready.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapReady(Bitmap bitmap);
}
