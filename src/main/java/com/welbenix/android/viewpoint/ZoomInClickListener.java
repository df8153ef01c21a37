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
        Camera camera = owner.surface.camera;
        // Each click raises maxZoom by one and sends it as the camera zoom level. NEXUS4_MODEL is
        // the upper bound.
        if (null != camera && owner.surface.maxZoom < owner.surface.NEXUS4_MODEL) {
            owner.surface.maxZoom ++;
            if ( parameters.isSmoothZoomSupported()) {
                camera.startSmoothZoom(owner.surface.maxZoom);
            }
            else {
                parameters.setZoom(owner.surface.maxZoom);
                camera.setParameters(parameters);
            }
            // Sent after either zoom path.
            owner.surface.zoomLevel.sendEmptyMessage(1);
        }
    }
}
