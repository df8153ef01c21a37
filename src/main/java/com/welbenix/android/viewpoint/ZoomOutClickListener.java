/*
 * Zoom-out button handler. When a camera exists and zoomLevel is above 0, it lowers the level by
 * one and applies it by smooth zoom or through the stored parameters. It then messages the
 * surface's handler to update the zoom text.
 */
package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final CameraSurfaceCallback owner;
	final Camera.Parameters parameters;
	
	ZoomOutClickListener(CameraSurfaceCallback owner, Camera.Parameters parameters) {
		this.owner = owner;
		this.parameters = parameters;
	}

	@Override
	public void onClick(View v) {
		Camera camera = owner.surface.camera;
		// At level 0 the click does nothing, so zoomLevel never goes below 0.
		if (camera != null && owner.surface.zoomLevel > 0) {
	      	owner.surface.zoomLevel--;
	      	if (parameters.isSmoothZoomSupported())
	      		camera.startSmoothZoom(owner.surface.zoomLevel);
	      	else {
	      		parameters.setZoom(owner.surface.zoomLevel);
	      		camera.setParameters(parameters);
	      	}
		  // notify the surface that the zoom level changed
		  owner.surface.handler.sendEmptyMessage(MessageCodes.UPDATE_ZOOM_TEXT);
		}
	}
};
