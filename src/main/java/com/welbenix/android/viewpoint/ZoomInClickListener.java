/*
 * Click handler that raises the zoom level kept on owner.surface by one and applies it to that
 * surface's camera, by smooth zoom when the captured parameters support it and otherwise by
 * setting parameters, then posts UPDATE_ZOOM_TEXT to the surface handler.
 */
package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.view.View;

class ZoomInClickListener implements android.view.View.OnClickListener {
    final CameraSurfaceCallback owner;
    final Camera.Parameters parameters;
    ZoomInClickListener(CameraSurfaceCallback owner, Camera.Parameters parameters) {
        this.owner = owner;
        this.parameters = parameters;
    }

    @Override
    public void onClick(View view) {
        // Read on each click, so a camera replaced or cleared on the surface is seen here.
        Camera camera = owner.surface.camera;
        // Each click raises zoomLevel by one and sends it as the camera zoom level. maxZoom is
        // the upper bound.
        if (null != camera && owner.surface.zoomLevel < owner.surface.maxZoom) {
            owner.surface.zoomLevel ++;
            // In the smooth branch the captured parameters keep their old zoom value.
            if ( parameters.isSmoothZoomSupported()) {
                camera.startSmoothZoom(owner.surface.zoomLevel);
            }
            else {
                parameters.setZoom(owner.surface.zoomLevel);
                camera.setParameters(parameters);
            }
            // Sent only when the level changed.
            owner.surface.handler.sendEmptyMessage(MessageCodes.UPDATE_ZOOM_TEXT);
        }
    }
}
