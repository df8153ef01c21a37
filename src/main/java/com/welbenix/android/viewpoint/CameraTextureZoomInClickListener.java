/*
 * Steps the camera zoom up by one level per click. CameraTexture.zoomLevel, the camera's zoom and
 * the zoom label, refreshed through the texture's handler, are kept in step.
 */
package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.view.View;

class CameraTextureZoomInClickListener implements View.OnClickListener {

	final CameraTexture texture;
	/**
	 * The parameters object passed in at construction; it is used both to test smooth-zoom support
	 * and to carry the new level.
	 */
	final Camera.Parameters params;
	
	CameraTextureZoomInClickListener(CameraTexture texture, Camera.Parameters params) {
		this.texture = texture;
		this.params = params;
	}
	
	@Override
	public void onClick(View v) {
		final Camera camera = texture.camera;
		
		// Zooms in one step, only while a camera exists and the level is below maxZoom.
		if(camera != null && texture.zoomLevel < texture.maxZoom) {
			// The level is raised before the camera call, so the camera gets the new value; at
			// maxZoom 4, a click at level 4 does nothing.
			texture.zoomLevel++;			
		    // Uses smooth zoom where supported, otherwise applies the new level through the
		    // parameters.
		    if(params.isSmoothZoomSupported()) {
		    	camera.startSmoothZoom( texture.zoomLevel );
		    } else {
		    	params.setZoom(texture.zoomLevel);	
		    	camera.setParameters(params);
		    }
	
			// Sends message 1 to the texture's handler after each step.
			texture.handler.sendEmptyMessage(MessageCodes.UPDATE_ZOOM_TEXT);
		}
	}
}
