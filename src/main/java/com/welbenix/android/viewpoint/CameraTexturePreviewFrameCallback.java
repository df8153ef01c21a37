/*
 * The CameraTexture version of the same one-shot capture. Each request set on the texture yields
 * exactly one bitmap, built from the next preview frame and handed to texture.frameCallback.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;
import android.hardware.Camera;

class CameraTexturePreviewFrameCallback implements Camera.PreviewCallback {
    final CameraTexture texture;

    CameraTexturePreviewFrameCallback(CameraTexture texture) {
        this.texture = texture;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Bitmap bitmap;

        // frameRequested is a one-shot request. It is cleared before decoding, so frames that arrive
        // before it is set again are dropped.
        if (texture.frameRequested) {
            texture.frameRequested = false;
            texture.decodeYuvToRgb(texture.rgbBuffer, data, texture.previewSize.width, texture.previewSize.height);
            // The buffer is reused for every capture, so it must hold at least previewSize.width ×
            // previewSize.height colors.
            bitmap = Bitmap.createBitmap(texture.rgbBuffer, texture.previewSize.width, texture.previewSize.height, Bitmap.Config.ARGB_8888);
            texture.frameCallback.onBitmapReady(bitmap);
        }
    }
}
