/*
 * Turns one camera preview frame into a bitmap each time the owning surface asks for one, and
 * passes that bitmap to the surface's frame callback. Everything is reached through owner.surface:
 * the request flag, the reused RGB buffer, the preview size and the callback.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;
import android.hardware.Camera;

class CameraSurfacePreviewFrameCallback implements Camera.PreviewCallback {
	final CameraSurfaceCallback owner;

	CameraSurfacePreviewFrameCallback(CameraSurfaceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// At most one frame is converted per request. The flag is cleared first, so later frames
		// are skipped until it is set again.
		if (owner.surface.frameRequested) {
			owner.surface.frameRequested = false;
			// rgbBuffer must hold at least width × height entries, because createBitmap reads that
			// many colors from it.
			owner.surface.decodeYuvToRgb(owner.surface.rgbBuffer, data, owner.surface.previewSize.width, owner.surface.previewSize.height);
			// Wraps the decoded pixels as a width × height ARGB_8888 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(owner.surface.rgbBuffer, owner.surface.previewSize.width, owner.surface.previewSize.height, Bitmap.Config.ARGB_8888);
			owner.surface.frameCallback.onBitmapReady(bitmap);
		}
	}
}
