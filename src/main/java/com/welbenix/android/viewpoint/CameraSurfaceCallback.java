/*
 * Opens the camera when the preview surface appears, sets focus, zoom controls and the frame
 * callback, starts the preview once the surface size is known, and releases the camera when the
 * surface goes away. surfaceChanged relies on the camera that surfaceCreated stored in the shared
 * CameraSurface, so it does nothing if opening failed. Open failures are reported to the owner's
 * handler as message 14 rather than thrown. Field-of-view readings that fail the range check are
 * sent as message 15 with both angles, unless a FOV override is set.
 */
package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

class CameraSurfaceCallback implements SurfaceHolder.Callback {
	
	final CameraSurface surface;
	
	CameraSurfaceCallback(CameraSurface owner) {
		surface = owner;
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		
		Camera.Parameters parameters;
		
		// A result of -1 or less falls to the else branch, which calls Camera.open() with no id.
		surface.cameraId = ViewPointHelper.findBackCamera();
		if (surface.cameraId > -1) {
			try {
				surface.camera = Camera.open(surface.cameraId);
				ViewPointHelper.setCameraDisplayOrientation(surface.activity, surface.cameraId, surface.camera);
			} catch (RuntimeException e) {
				e.printStackTrace();
				surface.handler.sendEmptyMessage(14);
				return;
			}
		}
		else {
			try {
				surface.camera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				surface.handler.sendEmptyMessage(14);
				return;
			}
		}
		
		// Camera.open() with no id can return null when there is no back-facing camera, so this
		// check covers that branch.
		if (surface.camera == null)	{
			surface.handler.sendEmptyMessage(14);
			return;
		}
		
		parameters = surface.camera.getParameters();
		surface.previewSize = parameters.getPreviewSize();
		
		// Reject field-of-view values outside the plausible range.
		float fovOverride = surface.app.getFovOverride();
		float verticalViewAngle = parameters.getVerticalViewAngle();
		float horizontalViewAngle = parameters.getHorizontalViewAngle();
		// Example: horizontal 30 and vertical 20 fails because 30 is below 40; horizontal 60 and
		// vertical 60 fails because vertical is not smaller.
		if (verticalViewAngle >= horizontalViewAngle
				|| horizontalViewAngle < 40.0f
				|| horizontalViewAngle > 90.0f) {
			Log.w( "CameraView", "Camera reports invalid FOV (" + horizontalViewAngle + ", " + verticalViewAngle + ")" );
			// If a camera FOV has been overridden in the settings, ignore the invalid one
			if (fovOverride <= 0.0f) {
				// The angles are truncated to fit the message's two int arguments, so 54.8 is sent
				// as 54.
				Message message = surface.handler.obtainMessage( 15, (int) horizontalViewAngle, (int) verticalViewAngle );
				surface.handler.sendMessage(message);
			}
		}
		
		List focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		}
		
		if (parameters.isZoomSupported()) {
			parameters.setZoom(surface.zoomLevel);
			surface.maxZoom = parameters.getMaxZoom();
			surface.zoomControls.setIsZoomInEnabled(true);
			surface.zoomControls.setIsZoomOutEnabled(true);
			surface.zoomControls.setZoomSpeed(50);
			// Both zoom listeners receive this same Parameters object.
			surface.zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this, parameters));
			surface.zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this, parameters));
		}
		else {
			surface.zoomControls.setVisibility(View.GONE);
		}
		
		// Focus and zoom changes made above take effect only when committed here.
		surface.camera.setParameters(parameters);
		
		// Errors here are only printed, so the camera stays open without a preview display or
		// frame callback.
		try {
			surface.camera.setPreviewCallback(new CameraSurfacePreviewFrameCallback(this));
			surface.camera.setPreviewDisplay(surface.holder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (surface.camera != null) {
			surface.previewSize = surface.camera.getParameters().getPreviewSize();
			// One int per preview pixel, e.g. 640x480 gives 307200 entries, reallocated on every
			// surface change.
			surface.rgbBuffer = new int[surface.previewSize.width * surface.previewSize.height];
			surface.camera.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surface.releaseCamera();
	}
	
}
