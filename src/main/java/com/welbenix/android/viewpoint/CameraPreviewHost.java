package com.welbenix.android.viewpoint;

import android.hardware.Camera;
import android.view.View;

/**
 * A host for a camera preview view and its Camera, able to release its camera and to receive a
 * BitmapCallback.
 */
public interface CameraPreviewHost {
	  void releaseCamera();
	  View getPreviewView();
	  Camera getCamera();
	  void setCallback(BitmapCallback callback);
}
