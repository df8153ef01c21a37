/*
 * Steps the camera zoom down by one level per click, mirroring the zoom-in listener on the same
 * CameraTexture fields and handler.
 */
package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.view.View;

class CameraTextureZoomOutClickListener implements View.OnClickListener {
	final CameraTexture texture;
	final Camera.Parameters parameters;

	CameraTextureZoomOutClickListener(CameraTexture texture, Camera.Parameters parameters) {
		this.texture = texture;
		this.parameters = parameters;
	}

	@Override
	public void onClick(View v) {
		Camera camera = texture.camera;
		// Zoom never drops below level 0, and nothing happens without a camera.
		if (camera != null && texture.zoomLevel > 0) {
			// Decremented before it is applied, so from level 1 one click gives 0 and later clicks
			// are ignored.
			texture.zoomLevel--;
			// Smooth zoom animates toward the level; otherwise the level is applied at once.
			// Message 1 is sent in both cases.
			if (parameters.isSmoothZoomSupported()) {
				camera.startSmoothZoom(texture.zoomLevel);
			} else {
				parameters.setZoom(texture.zoomLevel);
				camera.setParameters(parameters);
			}
			texture.handler.sendEmptyMessage(MessageCodes.UPDATE_ZOOM_TEXT);
		}
	}
}
