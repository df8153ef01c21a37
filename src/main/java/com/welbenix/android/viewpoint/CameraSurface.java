package com.welbenix.android.viewpoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ZoomControls;

/**
 * Preview host built on a SurfaceView. Surface events go to the CameraSurfaceCallback registered
 * in the constructor, not to this class.
 */
public class CameraSurface extends SurfaceView implements CameraPreviewHost
{

  /**
   * The camera holder
   */
  Camera camera;

  /**
   * Used to get the area of the screen for the camera preview
   */
  SurfaceHolder holder;
  SurfaceHolder.Callback holderCallback;
  int cameraId = -1;

  BitmapCallback frameCallback;
  Camera.Size previewSize;
  int[] rgbBuffer;
  Activity activity;
  ViewPointApplication app;
  Handler handler;
  int maxZoom = 0;
  int zoomLevel = 0;
  // True once a frame callback has been set
  volatile boolean frameRequested;
  ZoomControls zoomControls;


  public CameraSurface(Activity activity, ZoomControls zoomControls, Handler handler)
  {
    super(activity);

    this.activity = activity;

    // The activity must be a ViewPoint whose application is a ViewPointApplication; anything else
    // fails here with a ClassCastException.
    this.app = (ViewPointApplication) ((ViewPoint) activity).getApplication();

    this.zoomControls = zoomControls;

    // Store handler used to communicate with the main UI
    this.handler = handler;

    // Create a holderCallback that is called when the SurfaceHolder of the Surface is created
    this.holderCallback = new CameraSurfaceCallback(this);

    this.holder = this.getHolder();
    // Camera previews on older platform versions need push buffers. Newer versions ignore this
    // setting.
    this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    // Set this holderCallback to receive the Surface events
    this.holder.addCallback(this.holderCallback);
    setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Constructor for XML declaration from a layout; not supported.
   * Only the constructor of three parameters is supported.
   *
   * @param context
   * @param attrs
   */
  public CameraSurface(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Always throws, so this view cannot be inflated from a layout and must be built in code.
    throw new RuntimeException("CameraSurface constructor not supported");
  }

  /**
   * Decode a YUV420SP (NV21) image to ARGB 8888.
   * The image has a full-size Y plane followed by an interleaved V/U plane
   * that is sub-sampled by a factor of 2 both horizontally and vertically.
   *
   * @param out
   * @param yuv420sp
   * @param width
   * @param height
   * @throws NullPointerException      if out or yuv420sp is null
   * @throws IllegalArgumentException  if a buffer is not large enough.
   */
  public void decodeYuvToRgb(final int[] out, final byte[] yuv420sp, final int width, final int height)
  {
    // Example: 640x480 gives frameSize 307200, so yuv420sp must hold at least 460800 bytes (the Y
    // plane plus half as much chroma).
    final int frameSize = width * height;

    if (out == null)
    {
      throw new NullPointerException("buffer out is null");
    }
    else if (out.length < frameSize)
    {
      throw new IllegalArgumentException("buffer out size " + out.length + " < minimum " + frameSize);
    }

    if (yuv420sp == null)
    {
      throw new NullPointerException("buffer 'yuv420sp' is null");
    }
    else if (yuv420sp.length < frameSize * 3 / 2)
    {
      throw new IllegalArgumentException("buffer yuv420sp size " + yuv420sp.length +
          " < minimum " + frameSize * 3 / 2);
    }

    // Fixed-point conversion, the channels are clamped to 18 bits
    int         y           = 0;
    int         u           = 0;
    int         v           = 0;
    int         yp          = 0;
    int         uvp         = frameSize;
    int         uvIn, rgb;
    int         r, g, b;
    for (int j = 0; j < height; j++)
    {
      // Each chroma row holds width bytes, as width/2 V,U pairs, and serves two picture rows. Rows
      // 0 and 1 both start at frameSize.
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
        // A V,U pair is read at each even column and reused for the odd column after it.
        if ((i & 1) == 0)
        {
          v = (0xff & (yuv420sp[uvIn++])) - 128;
          u = (0xff & (yuv420sp[uvIn++])) - 128;
        }

        int y1192 = 1192 * y;
        r = y1192 + 1634 * v;
        g = y1192 - 833 * v - 400 * u;
        b = y1192 + 2066 * u;

        // Clamping to 0..262143 keeps each channel to 18 bits. The shifts below then take bits 10
        // to 17 as the 8-bit value, so 262143 becomes 255.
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

        // Opaque ARGB pixel
        rgb = 255 << 24 | ((r << 6) & 0xff0000) |
            ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

        out[yp] = rgb;
        yp++;
      }
    }
  }

  /**
   * Set the callback for the camera preview
   *
   * @param callback
   */
  @Override
  public void setCallback(BitmapCallback callback)
  {
    this.frameCallback = callback;
    // Set after frameCallback. A thread that reads the volatile flag as true then also sees the
    // callback, so keep this order.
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
    // No-op when there is no camera. Failures to clear the callback or stop the preview are only
    // printed, so release still happens.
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
      // Dropping the reference makes later calls no-ops and makes getCamera return null.
      this.camera = null;
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
  }

  @Override
  public View getPreviewView()
  {
    return this;
  }

}
