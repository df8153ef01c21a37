package com.welbenix.android.viewpoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ZoomControls;

/**
 * Class that will hold a surface for the camera to use as a preview
 */
public class CameraTexture extends TextureView implements TextureView.SurfaceTextureListener, CameraPreviewHost
{
  /**
   * Compared exactly against Build.MODEL.
   */
  private static final String NEXUS4_MODEL = "Nexus 4";

  /**
   * The camera holder
   */
  Camera camera;
  int cameraId = -1;
  BitmapCallback frameCallback;
  Camera.Size previewSize;
  int[] rgbBuffer;
  int zoomLevel = 0;
  int maxZoom = 0;
  // True once a frame callback has been set
  volatile boolean frameRequested;
  Activity activity;
  Handler handler;
  ZoomControls zoomControls;
  private ViewPointApplication app;


  /**
   * Constructor that will call the super method and set up the activity and
   * phone state handler.
   *
   * @param activity
   * @param zoomControls
   * @param handler
   */
  public CameraTexture(Activity activity, ZoomControls zoomControls, Handler handler)
  {
    super(activity);

    this.activity = activity;
    // The activity must be a ViewPoint whose application is a ViewPointApplication, or this cast
    // throws.
    this.app = (ViewPointApplication) ((ViewPoint) activity).getApplication();

    this.zoomControls = zoomControls;

    this.handler = handler;
    this.setBackgroundColor(Color.TRANSPARENT);
    // The camera is opened only once onSurfaceTextureAvailable fires, not in the constructor.
    setSurfaceTextureListener(this);
  }

  /**
   * Constructor for XML declaration from a layout; not supported.
   * Only the constructor of three parameters is supported.
   *
   * @param context
   * @param attrs
   */
  public CameraTexture(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Always throws, so this view cannot come from a layout.
    throw new RuntimeException("CameraTexture constructor not supported");
  }

  /**
   * Decode a YUV420SP (NV21) image to ARGB 8888.
   * The image has a full-size Y plane followed by an interleaved V/U plane
   * that is sub-sampled by a factor of 2 both horizontally and vertically.
   *
   * @param out        Screen buffer to write into
   * @param yuv420sp   NV21 data to decode
   * @param width
   * @param height
   * @throws NullPointerException      if out or yuv420sp is null
   * @throws IllegalArgumentException  if a buffer is not large enough.
   */
  public void decodeYuvToRgb(int[] out, byte[] yuv420sp, int width, int height)
  {
    final int frameSize = width * height;

    if (out == null)
    {
      throw new NullPointerException("buffer out is null");
    }
    else if (out.length < frameSize)
    {
      throw new IllegalArgumentException("buffer out size " + out.length
          + " < minimum " + frameSize);
    }

    if (yuv420sp == null)
    {
      throw new NullPointerException("buffer 'yuv420sp' is null");
    }
    else if (yuv420sp.length < frameSize * 3 / 2)
    {
      throw new IllegalArgumentException("buffer yuv420sp size " + yuv420sp.length
          + " < minimum " + frameSize * 3 / 2);
    }

    // Fixed-point conversion, the channels are clamped to 18 bits
    int         y           = 0;
    int         u           = 0;
    int         v           = 0;
    int         yp          = 0;
    int         uvp         = frameSize;
    int         uvIn;
    int         rgb, r, g, b;
    for (int j = 0; j < height; j++)
    {
      // A chroma row of width bytes is shared by two picture rows; row j reads chroma row j/2.
      uvIn = uvp + (j >> 1) * width;
      u = 0;
      v = 0;
      for (int i = 0; i < width; i++)
      {
        y = (0xff & yuv420sp[yp]) - 16;
        if (y < 0)
        {
          y = 0;
        }
        // A V,U pair is read on even columns and reused for the next odd column.
        if ((i & 1) == 0)
        {
          v = (0xff & (yuv420sp[uvIn++])) - 128;
          u = (0xff & (yuv420sp[uvIn++])) - 128;
        }

        int y1192 = 1192 * y;
        r = y1192 + 1634 * v;
        g = y1192 - 833 * v - 400 * u;
        b = y1192 + 2066 * u;

        // Each channel is clamped to 0..262143, which is 18 bits. For example y=235 gives 219*1192
        // = 261048, which stays just under the limit.
        if (r < 0)
        {
          r = 0;
        }
        else if (r > 262143)
        {
          r = 262143;
        }
        if (g < 0)
        {
          g = 0;
        }
        else if (g > 262143)
        {
          g = 262143;
        }
        if (b < 0)
        {
          b = 0;
        }
        else if (b > 262143)
        {
          b = 262143;
        }

        // Bits 10 to 17 of each channel become its byte, so r, g and b are in effect divided by
        // 1024. Alpha is always 255.
        rgb = 255 << 24 | ((r << 6) & 0xff0000) |
            ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

        out[yp] = rgb;
        yp++;
      }
    }
  }

  /**
   * @param callback
   */
  @Override
  public void setCallback(BitmapCallback callback)
  {
    this.frameCallback = callback;
    // The volatile write comes after frameCallback so that a reader seeing true also sees the
    // callback.
    this.frameRequested = true;
  }

  /**
   * @return The camera that is being used
   */
  @Override
  public Camera getCamera()
  {
    return this.camera;
  }

  /**
   * Stop the preview, release the camera and drop the reference to it.
   */
  @Override
  public void releaseCamera()
  {
    // No-op without a camera. Release runs even if clearing the callback or stopping the preview
    // throws.
    if (this.camera != null)
    {
      try
      {
        this.camera.setPreviewCallback(null);
      }
      catch (Exception ignore)
      {
        ignore.printStackTrace();
      }

      try
      {
        this.camera.stopPreview();
      }
      catch (Exception ignore)
      {
        ignore.printStackTrace();
      }

      this.camera.release();
      this.camera = null;
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
  {
    // A negative id means no back camera was found. In that case the default Camera.open() is
    // used, which returns null when the device has no back-facing camera.
    this.cameraId = ViewPointHelper.findBackCamera();
    // If the camera is found then we'll use it...
    if (this.cameraId > -1)
    {
      try
      {
        this.camera = Camera.open(this.cameraId);
        // Display orientation is set only on this path, not for the default camera.
        ViewPointHelper.setCameraDisplayOrientation(this.activity, this.cameraId, this.camera);
      }
      catch (RuntimeException ignore)
      {
        ignore.printStackTrace();
        // If opening fails, message 14 goes to the UI handler and no preview is started.
        handler.sendEmptyMessage(14);
        return;
      }
    }
    // ...if not open the default camera
    else
    {
      try
      {
        this.camera = Camera.open();
      }
      catch (RuntimeException ignore)
      {
        ignore.printStackTrace();
        handler.sendEmptyMessage(14);
        return;
      }
    }

    // Camera.open() can return null instead of throwing.
    if (this.camera == null)
    {
      handler.sendEmptyMessage(14);
    }
    else
    {
      // Configure the camera parameters
      Camera.Parameters parameters = this.camera.getParameters();
      this.previewSize = parameters.getPreviewSize();

      float fovOverride = app.getFovOverride();
      float vAngle = parameters.getVerticalViewAngle();
      float hAngle = parameters.getHorizontalViewAngle();
      // The field of view is accepted only if the horizontal angle is 40 to 90 degrees and wider
      // than the vertical. For example 0/0 fails, while 60/45 passes.
      if (vAngle >= hAngle || hAngle < 40 || hAngle > 90)
      {
        Log.w("CameraTexture", "Camera reports invalid FOV (" + hAngle + ", " + vAngle + ")");
        if (fovOverride <= 0)
        {
          // The angles are truncated to ints and sent as arg1 and arg2. This only happens
          // while no field-of-view override is set; ARView uses a set one in place of the camera's.
          Message msg = handler.obtainMessage(15, (int) hAngle, (int) vAngle);
          handler.sendMessage(msg);
        }
      }

      // Set recording hint for Nexus 4
      if (NEXUS4_MODEL.equals(Build.MODEL))
      {
        parameters.setRecordingHint(true);
      }

      // Attempt to set focus mode
      if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_INFINITY))
      {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
      }

      // Set up the display to include zoom controls
      if (parameters.isZoomSupported())
      {
        // The stored zoomLevel starts at 0. Both listeners receive this same parameters object.
        parameters.setZoom(zoomLevel);
        maxZoom = parameters.getMaxZoom();
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
        zoomControls.setZoomSpeed(50);

        zoomControls.setOnZoomInClickListener(new CameraTextureZoomInClickListener(this, parameters));
        zoomControls.setOnZoomOutClickListener(new CameraTextureZoomOutClickListener(this, parameters));
      }
      else
      {
        zoomControls.setVisibility(GONE);
      }

      // Parameter edits take effect only here, so this must come after all the setters above and
      // before startPreview.
      this.camera.setParameters(parameters);

      // Failures here are only printed, and startPreview below still runs.
      try
      {
        // ask for a callback on every preview frame
        this.camera.setPreviewCallback(new CameraTexturePreviewFrameCallback(this));
        // show the preview on this texture
        this.camera.setPreviewTexture(surface);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }

      // One ARGB int per preview pixel; for example 640x480 gives 307200 ints.
      this.rgbBuffer = new int[this.previewSize.width * this.previewSize.height];
      this.camera.startPreview();
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
  {
    releaseCamera();
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
  {
    if (this.camera != null)
    {
      // The preview size is re-read and the buffer reallocated so it always matches width*height.
      this.previewSize = this.camera.getParameters().getPreviewSize();
      this.rgbBuffer = new int[this.previewSize.width * this.previewSize.height];
      this.camera.startPreview();
    }
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface)
  {

  }

  @Override
  public View getPreviewView()
  {
    return this;
  }

}
