package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;
import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraTexture texture;

    PreviewFrameCallback(CameraTexture t) {
        texture = t;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Bitmap bitmap;

        // hasCallback is a one-shot request. It is cleared before decoding, so frames that arrive
        // before it is set again are dropped.
        if (texture.hasCallback) {
            texture.hasCallback = false;
            texture.decodeYuvToRgb(texture.rgbBuffer, data, texture.previewSize.width, texture.previewSize.height);
            bitmap = Bitmap.createBitmap(texture.rgbBuffer, texture.previewSize.width, texture.previewSize.height, Bitmap.Config.ARGB_8888);
            texture.frameCallback.onBitmapReady(bitmap);
        }
    }
}
