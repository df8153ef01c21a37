package com.welbenix.android.viewpoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code ARView} contains the core of the logic to register location data,
 * display it onscreen and handle touch events.
 */
public class ARView extends View implements SensorEventListener,
    GpsStatus.Listener, LocationListener {

  private static final String TAG = "ARView";

  /**
   * Indicates data hasn't been set.
   */
  public final static int NONE = -1;

  /**
   * Static bitmask for CITY type markers.
   */
  public final static int CITY_MASK = 1 << PlaceType.CITY.getValue();

  /**
   * Static bitmask for TOWN type markers.
   */
  public final static int TOWN_MASK = 1 << PlaceType.TOWN.getValue();

  /**
   * Static bitmask for VILLAGE type markers.
   */
  public final static int VILLAGE_MASK = 1 << PlaceType.VILLAGE.getValue();

  /**
   * Static bitmask for HAMLET type markers.
   */
  public final static int HAMLET_MASK = 1 << PlaceType.HAMLET.getValue();

  /**
   * Static bitmask for PEAK type markers.
   */
  public final static int PEAK_MASK = 1 << PlaceType.PEAK.getValue();

  /**
   * Static bitmask for CASTLE type markers.
   */
  public final static int CASTLE_MASK = 1 << PlaceType.CASTLE.getValue();

  /**
   * Static bitmask for RUINS type markers.
   */
  public final static int RUINS_MASK = 1 << PlaceType.RUINS.getValue();

  /**
   * Static bitmask for MONUMENT type markers.
   */
  public final static int MONUMENT_MASK = 1 << PlaceType.MONUMENT.getValue();

  /**
   * Static bitmask for CUSTOM type markers.
   */
  public final static int CUSTOM_MASK = 1 << PlaceType.CUSTOM.getValue();

  /**
   * Bitmask for all types which are non-settlement.
   */
  public final static int NON_SETTLEMENT_MASK = PEAK_MASK | CASTLE_MASK
      | RUINS_MASK | MONUMENT_MASK | CUSTOM_MASK;

  private TextLayout textLabel;

  private Paint labelPaint;
  private int labelLineHeight;
  private int labelPadding;
  private int labelPaddingTwice;
  private int labelTextOffset;
  private Paint paint = new Paint();

  private String interferenceText;
  private String waitingText;

  // The context this view runs in.
  ViewPoint activity;
  ViewPointApplication app;

  private float accuracyLimit;

  private SensorManager sensorManager;
  private LocationManager locationManager;
  private Handler longPressHandler = new LongPressHandler(this);
  private RedrawWorker markerThread = new RedrawWorker(this);
  private long gpsIntervalMs = MIN_INTERVAL_MS;

  // Motion sensor values.
  private volatile boolean useRotationVector;
  private float[] accelValues;
  private float[] gravity = new float[3];
  private float[] rotationVector = new float[3];
  private float[] magnetic = new float[3];

  // Device rotation in 90 degree increments.
  private int displayRotation = Surface.ROTATION_90;

  // Current world transform data.
  private static double randomHeadingOffset;
  volatile static float declination;
  public volatile static float filterAngle = 5.0f;
  private ViewProjection projection = null;
  private Matrix3 rotationMatrix = new Matrix3();
  private Matrix3 headingMatrix = new Matrix3();

  // Working matrices for corrected device orientation.
  private final float rotationBuffer[] = new float[9];
  private final float inclinationMatrix[] = new float[9];
  private final float remappedMatrix[] = new float[9];
  private final float cameraMatrix[] = new float[9];
  private final float orientation[] = new float[3];
  private final float headingVector[] = new float[3];
  private final Matrix3 deviceMatrix = new Matrix3();
  private final Matrix3 composedMatrix = new Matrix3();
  private final Matrix3 portraitMatrix = new Matrix3();
  private final Matrix3 pitchMatrix = new Matrix3();
  private final Matrix3 syncMatrix = new Matrix3();
  private final Matrix3 headingOffsetMatrix = new Matrix3();
  private final Vector3 touchRay = new Vector3();
  private final Vector3 touchVector = new Vector3();
  private final Vector3 worldVector = new Vector3();
  private final Vector3 axisVector = new Vector3();

  private static ElevationGrid geoidModel;
  private long lastFixTime;
  private boolean gpsSearching;
  private boolean hadFirstFix;
  private boolean showProgress;
  private CompassRose noLocationOverlay;

  public volatile static double compassBearing;
  public volatile static double trueBearing;
  public volatile static double deviceRoll;
  public volatile static double pitchDegrees;
  public volatile static float horizonDistance;
  public volatile static double horizontalFovDegrees;

  // Current status of this view.
  private volatile boolean paused;
  volatile boolean running;

  /**
   * Set while the magnetic field exceeds the high threshold.
   */
  private boolean highMagneticField;

  /**
   * Flag indicating magnetic interference has been detected.
   */
  private boolean magneticInterference;

  /**
   * Last time the interference flag was updated.
   */
  private long lastInterferenceCheck;

  public volatile static boolean showCheckedOnly;

  // Filtering and refresh parameters
  public volatile static boolean filtering;
  public volatile static int selectedIndex = NONE;
  public volatile static float targetBearing = -1;
  public volatile static double pitchOffset;
  public volatile static double headingOffset;
  public volatile static int minDistancePercent;
  public volatile static int maxDistancePercent = 110;
  public volatile static double zoomScale = 1.0;
  public volatile static List<PlaceMarkerView> markers = new ArrayList<PlaceMarkerView>();
  public volatile static Location lastLocation;

  /**
   * Error recorded elsewhere in the application, cleared on destroy.
   */
  public static Throwable lastError;

  private static final int MODE_LOW = 3;
  private static final int MODE_NORMAL = 1;
  private static final int MODE_HIGH = 2;
  private static final float HIGH_FIELD_THRESHOLD = 600f;
  private static final float INTERFERENCE_THRESHOLD = 150f;
  private static final FloatIntPair[] accelSettings =
    new FloatIntPair[] { new FloatIntPair(0.7f, MODE_LOW),
                        new FloatIntPair(0.7f, MODE_LOW),
                        new FloatIntPair(0.7f, MODE_LOW) };
  private static final FloatIntPair[] magSettings =
    new FloatIntPair[] { new FloatIntPair(0.100f, MODE_LOW),
                        new FloatIntPair(0.05f, MODE_LOW),
                        new FloatIntPair(0.001f, 4) };
  /**
   * MODE_HIGH is 2, so the filters start from the last entry of each table. The filters are static
   * and shared by every view.
   */
  private static SmoothingFilter accelFilter =
    new SmoothingFilter(accelSettings[MODE_HIGH].smoothing,
                        accelSettings[MODE_HIGH].power);
  private static SmoothingFilter magFilter =
    new SmoothingFilter(magSettings[MODE_HIGH].smoothing,
                        magSettings[MODE_HIGH].power);

  private static GeomagneticField geomagneticField = null;

  private boolean resumeLocation;
  Handler handler;
  private double distanceSinceSave;
  private float horizonAtLastUpdate;

  /**
   * Timeouts used to detect a long press.
   */
  private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
  private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
  private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
  private static final int MIN_INTERVAL_MS = 1000;

  private int touchSlop;

  public ARView(Context context) {
    super(context);
  }

  public ARView(ViewPoint context, CameraPreviewHost cameraSource,
      Handler callbackHandler) {
    super(context);
    activity = context;
    app = (ViewPointApplication) activity.getApplication();
    accuracyLimit = app.getInitialGpsAccuracy();
    this.cameraSource = cameraSource;
    handler = callbackHandler;
    // These fields are static and outlive a view, so each new view resets them.
    selectedIndex = NONE;
    filtering = false;
    targetBearing = -1;
    minDistancePercent = 0;
    maxDistancePercent = 110;
    lastLocation = null;
    headingOffset = 0;
    zoomScale = 1.0;
    showCheckedOnly = false;
    declination = 0.0f;
    randomHeadingOffset = 0;
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    interferenceText = getContext().getString(R.string.magnetic_interference);
    waitingText = getContext().getString(R.string.waiting_for_gps);

    markerRepository = new GazetteerDatabase(activity, callbackHandler);
    // The marker worker runs on its own thread until destroy stops it.
    new Thread(null, markerThread, "MarkerProcessor").start();

    // Load the geoid model used to correct GPS altitudes.
    try {
      // If loading fails, altitude correction is skipped while geoidModel is null.
      geoidModel = new ElevationGrid(context);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Set data which depends on the device configuration.
    Display display =
      ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
    syncMatrix.setIdentity();

    sensorManager =
      (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    startSensors();

    locationManager =
      (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
        gpsIntervalMs, 0, this);
    locationManager.addGpsStatusListener(this);

    // Set initial state of gps searching
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      // arg1 -1 reports searching while GPS is on. 0 reports the provider as disabled.
      Message msg = new Message();
      msg.what = MessageCodes.SET_LEVEL;
      msg.arg1 = -1;
      callbackHandler.sendMessage(msg);
      gpsSearching = false;
    } else {
      Message msg = new Message();
      msg.what = MessageCodes.SET_LEVEL;
      msg.arg1 = 0;
      callbackHandler.sendMessage(msg);
      gpsSearching = true;
    }

    // Rotate the camera view relative to landscape primary orientation.
    float angle = (float) Math.toRadians(-90);
    // This is a -90 degree rotation about the x axis. The next matrix rotates -90 degrees about y.
    portraitMatrix.setValues(1.0f, 0, 0, 0, (float) Math.cos(angle),
        (float) -Math.sin(angle), 0, (float) Math.sin(angle),
        (float) Math.cos(angle));

    angle = (float) Math.toRadians(-90);
    pitchMatrix.setValues((float) Math.cos(angle), 0, (float) Math.sin(angle),
        0, 1, 0f, (float) -Math.sin(angle), 0, (float) Math.cos(angle));

    Location location =
      locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (location == null) {
      location =
        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    // Update the view if a user location is available.
    if (location != null) {
      hadFirstFix = true;
      // -1 suppresses the accuracy message and still passes the accuracyLimit test.
      location.setAccuracy(-1);
      onLocationChanged(location);
    }
  }

  /**
   * Setup and start required sensors.
   */
  private void startSensors() {
    // Obtain a rotation matrix from either the rotation vector or a
    // combination of the gravitational and magnetic fields.
    Sensor rotationSensor = ViewPointHelper.findRotationSensor();
    // The rotation vector is used only when getUseGyroscope is true and the sensor exists.
    // Otherwise the accelerometer and magnetometer are fused.
    if (app.getUseGyroscope() && rotationSensor != null) {
      useRotationVector = true;
      sensorManager.registerListener(this, rotationSensor,
          app.getUpdateInterval());
    } else {
      useRotationVector = false;
      sensorManager.registerListener(this,
          sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
          app.getUpdateInterval());
      sensorManager.registerListener(this,
          sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
          app.getUpdateInterval());
    }
  }

  /**
   * Unregister all sensors.
   */
  private void stopSensors() {
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onLocationChanged(final Location location) {
    // Stamped before the accuracy checks, so even rejected fixes keep the satellite status handler
    // from reporting a lost fix.
    lastFixTime = SystemClock.elapsedRealtime();
    float accuracy = location.getAccuracy();

    // If the accuracy is not available assume a default value.
    if (accuracy == 0) {
      // getAccuracy returns 0 when no accuracy is known. 9 is assumed, which reports the best lock
      // level.
      accuracy = 9;
    }
    // Reported before the 50 m cut-off, so the indicator reflects fixes that are then ignored.
    sendAccuracyMessage(accuracy);

    // If the accuracy is extremely bad just wait for a better fix.
    if (accuracy > 50) {
      return;
    }

    // Calculate the distance moved if there was a previous location.
    double distance;
    if (lastLocation == null) {
      distance = -1;
    } else {
      distance = location.distanceTo(lastLocation);
    }

    // Update the location if there is no previous location, or the fix has
    // moved outside the current accuracy ring.
    if ((distance > 20 && distance > accuracy)
        || ((lastLocation == null || hadFirstFix) && accuracy < accuracyLimit)) {
      // The fix is accepted if it moved more than 20 m and more than its accuracy (30 m at
      // accuracy 25 counts, 15 m does not). It is also accepted if there is no previous fix, or a
      // cached fix is pending, and it is better than accuracyLimit. On the very first accepted fix
      // distance is -1, so the running total drops by one meter.
      distanceSinceSave += distance;

      // Slow down the location manager when we receive the first fix.
      if ((hadFirstFix && lastLocation != null)
          || (!hadFirstFix && lastLocation == null)) {
        // A cached fix from the constructor leaves hadFirstFix set with lastLocation null, which
        // skips this. Updates are therefore only slowed by the first live fix that replaces it.
        hadFirstFix = false;
        slowGpsUpdates();
      }
      lastLocation = location;

      // Update the magnetic field offset and the declination.
      geomagneticField =
        new GeomagneticField((float) lastLocation.getLatitude(),
            (float) lastLocation.getLongitude(),
            (float) lastLocation.getAltitude(), System.currentTimeMillis());
      // Stored negated. Both the sync rotation below and trueBearing depend on this sign.
      declination = -geomagneticField.getDeclination();
      float angle = (float) Math.toRadians(declination);

      // Rotate around the panoramic view to keep north aligned.
      synchronized (syncMatrix) {
        // This is written under the same lock that onSensorChanged reads it with, so a frame never
        // composes a half-written matrix.
        syncMatrix.setIdentity();
        syncMatrix.setValues((float) Math.cos(angle), 0,
            (float) Math.sin(angle), 0, 1, 0f, (float) -Math.sin(angle), 0,
            (float) Math.cos(angle));
      }

      // Convert the ellipsoid altitude reported by the GPS to a height above
      // the geoid.
      if (geoidModel != null && lastLocation.hasAltitude()) {
        // This subtracts the geoid height from the GPS ellipsoid height. For example, 150 m
        // reported with a 48 m geoid height gives 102 m.
        double geoidHeight = geoidModel.getElevation(lastLocation);
        lastLocation.setAltitude(lastLocation.getAltitude() - geoidHeight);
      }
      refreshAltitude();
      if (app.getUseElevationService() && ViewPointHelper.isNetworkAvailable()) {
        // A copy is handed over so the task does not see later changes to lastLocation.
        new AltitudeTask(this).execute(new Location(lastLocation));
      }
      markerThread.requestRedraw(true);
    }
  }

  /**
   * Reduce location updates when the fix has been obtained to save battery.
   */
  private void slowGpsUpdates() {
    locationManager.removeUpdates(this);
    // removeUpdates runs first so the listener is not registered twice. The interval becomes 5
    // seconds instead of 1.
    gpsIntervalMs = 5000L;
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
        gpsIntervalMs, 0, this);
  }

  /**
   * Update the view color and level of GPS lock to coincide with the location
   * accuracy.
   * 
   * @param accuracy the fix accuracy
   */
  private void sendAccuracyMessage(final float accuracy) {
    // Negative accuracy marks the cached fix from the constructor, which updates no indicator.
    // What 8 carries the lock level: 0 means disabled, -1 searching, 1 over 50 m, 2 from 10 to 50
    // m, 3 under 10 m.
    if (accuracy < 0) {
      return;
    }
    Message msg = new Message();
    msg.what = MessageCodes.SET_LEVEL;
    msg.arg1 = 1;
    if (accuracy >= 10 && accuracy <= 50) {
      msg.arg1 = 2;
    } else if (accuracy < 10) {
      msg.arg1 = 3;
    }
    handler.sendMessage(msg);
  }

  @Override
  public void onGpsStatusChanged(final int event) {
    // Report whether the GPS has a recent fix.
    switch (event) {
    case GpsStatus.GPS_EVENT_FIRST_FIX:
      if (gpsSearching) {
        Message msg = new Message();
        msg.what = MessageCodes.SET_LEVEL;
        msg.arg1 = 1;
        handler.sendMessage(msg);
        gpsSearching = false;
      }
      break;
    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
      if (lastLocation != null) {
        // A fix within the last 15 seconds counts as locked. Status events are ignored until a
        // location has been accepted.
        if (SystemClock.elapsedRealtime() - lastFixTime < 15000L) {
          if (gpsSearching) {
            Message msg = new Message();
            msg.what = MessageCodes.SET_LEVEL;
            msg.arg1 = 1;
            handler.sendMessage(msg);
            gpsSearching = false;
          }
        } else if (!gpsSearching) {
          Message msg = new Message();
          msg.what = MessageCodes.SET_LEVEL;
          msg.arg1 = -1;
          handler.sendMessage(msg);
          gpsSearching = true;
        }
      }
      break;
    case GpsStatus.GPS_EVENT_STARTED:
    default:
      break;
    }

    // Report the searching state when the GPS engine starts.
    switch (event) {
    case GpsStatus.GPS_EVENT_STARTED:
      Message msg = new Message();
      msg.what = MessageCodes.SET_LEVEL;
      msg.arg1 = -1;
      handler.sendMessage(msg);
      gpsSearching = false;
      break;
    default:
      break;
    }
  }

  @Override
  public void onProviderDisabled(final String provider) {
    Message msg = new Message();
    msg.what = MessageCodes.SET_LEVEL;
    msg.arg1 = 0;
    handler.sendMessage(msg);
    gpsSearching = true;
  }

  @Override
  public void onProviderEnabled(final String provider) {
    Message msg = new Message();
    msg.what = MessageCodes.SET_LEVEL;
    msg.arg1 = -1;
    handler.sendMessage(msg);
    gpsSearching = false;
  }

  @Override
  public void onStatusChanged(final String provider, final int status,
      final Bundle extras) {
    // intentionally do nothing
  }

  @Override
  public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    // intentionally do nothing
  }

  @Override
  public void onSensorChanged(final SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      accelValues = accelFilter.filter(event.values);
      gravity[0] = accelValues[0];
      gravity[1] = accelValues[1];
      gravity[2] = accelValues[2];
    } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
      rotationVector[0] = event.values[0];
      rotationVector[1] = event.values[1];
      rotationVector[2] = event.values[2];
    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
      // accelValues is reused as scratch for the filtered magnetic values.
      accelValues = magFilter.filter(event.values);
      magnetic[0] = accelValues[0];
      magnetic[1] = accelValues[1];
      magnetic[2] = accelValues[2];

      // Restart the sensors once the magnetic field drops back from an
      // extreme value, and flag interference above the shake threshold.
      float len =
        (float) Math
            .sqrt(magnetic[0] * magnetic[0] + magnetic[1] * magnetic[1]
                + magnetic[2] * magnetic[2]);
      // A restart happens once per excursion. The flag is set above 600 and cleared by the first
      // reading back below it. For example, readings of 650 then 580 re-register the sensors once.
      if (len > HIGH_FIELD_THRESHOLD) {
        highMagneticField = true;
      }
      if (highMagneticField && len < HIGH_FIELD_THRESHOLD) {
        stopSensors();
        highMagneticField = false;
        startSensors();
      }
      long now = SystemClock.elapsedRealtime();
      // The interference flag is re-evaluated at most once a second, from the filtered field
      // magnitude, so onDraw's label does not flicker.
      if (now - lastInterferenceCheck > 1000) {
        lastInterferenceCheck = now;
        magneticInterference = len > INTERFERENCE_THRESHOLD;
      }
    }

    // Get a matrix that represents the current rotation of the device, either
    // from the gravity and magnetic fields or from the rotation vector.
    if (!useRotationVector) {
      // This fails until both gravity and magnetic hold readings, and also in free fall. Such
      // events are dropped, and no bearing is published.
      if (!SensorManager.getRotationMatrix(rotationBuffer, inclinationMatrix,
          gravity, magnetic)) {
        return;
      }
    } else {
      // A rotation vector that has never been set is all zeros, which yields the identity
      // rotation.
      SensorManager.getRotationMatrixFromVector(rotationBuffer, rotationVector);
    }

    // Remap to canonical form
    SensorManager.remapCoordinateSystem(rotationBuffer,
        SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

    // Get Pitch to synchronize the slider with the rotation matrix.
    SensorManager.getOrientation(remappedMatrix, orientation);
    pitchDegrees = (orientation[1] * 180 / Math.PI);

    // Correct the rotation vector based on the display orientation.
    double roll = 90;
    // displayRotation is read once in the constructor. Every rotation other than ROTATION_0 takes
    // the landscape branch.
    switch (displayRotation) {
    case Surface.ROTATION_0:
      // Portrait mode.
      SensorManager.remapCoordinateSystem(rotationBuffer,
          SensorManager.AXIS_Z, SensorManager.AXIS_Y, cameraMatrix);
      roll = (orientation[2] * 180 / Math.PI);
      break;

    default:
      // Landscape mode - adjusted for yaw.
      SensorManager.remapCoordinateSystem(rotationBuffer,
          SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, cameraMatrix);
      // In landscape the roll is reported as 90 plus the orientation roll.
      roll += (orientation[2] * 180 / Math.PI);
    }
    // Truncated to whole degrees.
    deviceRoll = (int) roll;

    deviceMatrix.setValues(cameraMatrix[0], cameraMatrix[1], cameraMatrix[2],
        cameraMatrix[3], cameraMatrix[4], cameraMatrix[5], cameraMatrix[6],
        cameraMatrix[7], cameraMatrix[8]);

    // Rotate to keep north oriented in panoramic view.
    composedMatrix.setIdentity();
    // The rotations are composed in a fixed order: north sync, heading offset, portrait, device,
    // pitch. The result is then inverted. Rotations do not commute, so reordering these steps
    // changes the view. syncMatrix is locked because onLocationChanged rewrites it.
    synchronized (syncMatrix) {
      composedMatrix.multiply(syncMatrix);
    }

    // Rotate the matrix to incorporate any requested offsets from the
    // settings.
    if ((headingOffset + randomHeadingOffset) != 0) {
      // The combined offset is wrapped to within one turn before it becomes a rotation about the
      // vertical axis.
      float offset =
        (float) Math.toRadians(-((headingOffset + randomHeadingOffset) % 360));
      headingOffsetMatrix.setIdentity();
      headingOffsetMatrix.setValues((float) Math.cos(offset), 0,
          (float) Math.sin(offset), 0, 1, 0f, (float) -Math.sin(offset), 0,
          (float) Math.cos(offset));
      composedMatrix.multiply(headingOffsetMatrix);
    }

    // Rotate around to a landscape oriented camera.
    composedMatrix.multiply(portraitMatrix);

    // Rotate around potential non-zero logical camera axes.
    composedMatrix.multiply(deviceMatrix);

    // Rotate more to a level based camera.
    composedMatrix.multiply(pitchMatrix);

    // Invert to convert to a world view and keep the transposed copy for the
    // heading calculation.
    composedMatrix.invert();
    rotationMatrix.set(composedMatrix);
    headingMatrix.set(composedMatrix.transpose());

    // Calculate the angle indicated by the camera matrix by rotating a
    // pointer along the x axis.
    axisVector.set(1, 0, 0);
    axisVector.multiply(headingMatrix);
    axisVector.copyTo(headingVector);
    // acos only yields 0 to 180 degrees, so the sign of z on the next line picks the half-plane.
    // For example, x = 0 and z = -1 gives 90, flipped to -90, which becomes a bearing of 270. If x
    // and z are both 0, the ratio is NaN.
    float heading = (float) Math.toDegrees(Math.acos(
        (headingVector[0] / Math.sqrt(headingVector[0] * headingVector[0]
            + headingVector[2] * headingVector[2]))));
    heading *= (headingVector[2] < 0) ? -1 : 1;
    // Adding 360 before the modulo maps -180..180 onto 0..360.
    compassBearing = (heading + 360) % 360;
    // declination holds the negated field declination, so this subtracts it. For example, a
    // compass bearing of 100 with a field declination of 2 gives 98.
    trueBearing = compassBearing + declination;

    // Notify the UI thread to redraw.
    handler.sendEmptyMessage(MessageCodes.UPDATE_COMPASS_TEXT);
    // Every sensor event asks for a redraw, so the sensor rate set in startSensors bounds the
    // redraw rate.
    markerThread.requestRedraw(false);
  }

  /**
   * Cancels any pending long press events.
   */
  public void cancelPendingLongPress() {
    // This message 2 lives on longPressHandler and is separate from the redraw message 2 sent to handler.
    pressing = false;
    longPressHandler.removeMessages(2);
  }

  /**
   * Starting x location of a down touch event before a motion delta.
   */
  int downX;

  /**
   * Starting y location of a down touch event before a motion delta.
   */
  int downY;

  /**
   * Whether a long press is pending for the current gesture.
   */
  volatile boolean pressing = false;

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    boolean result = false;
    if (paused) {
      return false;
    }
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downX = (int) ev.getX();
      downY = (int) ev.getY();
      pressing = true;
      // Only the down time is read from the copy, and the copy is recycled straight away.
      MotionEvent copy = MotionEvent.obtain(ev);
      longPressHandler.removeMessages(2);
      // The long press is scheduled after the tap and long-press timeouts, counted from the
      // gesture's down time on the uptime clock used by sendEmptyMessageAtTime. It is cancelled by
      // up, cancel, or moving past touchSlop.
      longPressHandler.sendEmptyMessageAtTime(2,
          copy.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
      copy.recycle();
      result = true;
    } else if (ev.getAction() == MotionEvent.ACTION_UP
        || ev.getAction() == MotionEvent.ACTION_CANCEL) {
      longPressHandler.removeMessages(2);
      if (pressing && ev.getAction() == MotionEvent.ACTION_UP) {
        // A short tap has no action.
      }
      pressing = false;
      result = true;
    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      // Once pressing is cleared, every later move in the gesture keeps the long press cancelled.
      if (Math.abs(ev.getX() - downX) > touchSlop
          || Math.abs(ev.getY() - downY) > touchSlop || !pressing) {
        longPressHandler.removeMessages(2);
        pressing = false;
      }
      result = true;
    }
    return result;
  }

  /**
   * Create a new location from a touch event. The x, y location is converted to
   * 3d world coordinates which are aligned to the current compass rotation.
   * 
   * @param x the x co-ordinate in pixels
   * @param y the y co-ordinate in pixels
   */
  void addMarkerAtTouch(final int x, int y) {
    if (lastLocation == null || projection == null) {
      return;
    }
    // The same pitch offset used in onDraw is removed so the touch maps to the drawn scene.
    y -= (pitchOffset * zoomScale);
    Location userLocation = new Location(lastLocation);
    double pitch = pitchDegrees;

    // Calculate tick marks for pitch up or down respectively.
    double screenCenter = projection.getHeight() / 2.0;
    // The ratio runs from -1 at the top to +1 at the bottom. For example, height 800 and y 200
    // gives -0.5.
    double yRatio = (y - screenCenter) / screenCenter;
    double yFov = yRatio * (projection.getFovY() / 2.0);
    double slope = Math.tan(Math.toRadians(pitch) + yFov);

    // Translate the active area from the current location through the
    // corrected axes of the view matrix.
    float[] results = new float[2];
    Matrix3 viewMatrix = new Matrix3(headingMatrix);
    // horizonDistance is set by refreshAltitude. For example, 110% of 40,000
    // m is 44,000, the tick is 4,400, and the range shrinks to 39,600.
    double maxRange = (maxDistancePercent / 100f) * horizonDistance;
    final float tickSpacing = (float) (0.1 * maxRange);
    maxRange = Math.max(0, maxRange - tickSpacing);

    // Offset the heading randomly unless a security error was recorded.
    if (lastError == null || !(lastError instanceof GeneralSecurityException)) {
      if (ViewPointHelper.isAgpsStale(3)) {
        randomHeadingOffset = (Math.random() * 360.0);
      }
    }
    List<Location> pendingMarkers = new ArrayList<Location>(100);
    if (!filtering) {

      // Verify the user is adding these locations with the correct settings.
      if (!activity.isPremium) {
        // Message 10 is sent instead of adding anything, before any toast or lookup.
        handler.sendEmptyMessage(10);
        return;
      }
      Toast.makeText(activity,
          activity.getResources().getString(R.string.adding_marker),
          Toast.LENGTH_SHORT).show();
      // The ray is sampled in 80 steps of the range, starting one step plus at most 500 m out.
      // With a range of 39,600 that is a step of 495 from 995 m, about 78 samples. A range of 0
      // samples nothing and looks up an empty list.
      double step = (maxRange / 80.0);
      double firstBearing = -1;
      float offset = (float) step + Math.min(tickSpacing, 500);
      while (offset < maxRange) {

        // Translate a line out from the touch point to the world
        // coordinate system anchored at the current user position.
        touchVector.set(x, y, -offset);
        projection.unproject(touchVector, worldVector, 0, 0);
        worldVector.multiply(viewMatrix);
        touchRay.set(worldVector);

        // Offset the user location.
        Location marker = PlaceMarkerView.offsetLocation(userLocation, touchRay);
        Location.distanceBetween(userLocation.getLatitude(),
            userLocation.getLongitude(), marker.getLatitude(),
            marker.getLongitude(), results);

        // Save the bearing of the first marker.
        if (firstBearing == -1) {
          firstBearing = results[1];
        }

        // Best-effort compute a tilt for the user location.
        marker.setAltitude(userLocation.getAltitude() - (results[0] * slope));
        pendingMarkers.add(new Location(marker));
        offset += (float) step;
      }

      new LocationLookupTask(this).execute(pendingMarkers);
    } else {
      Toast.makeText(activity,
          activity.getResources().getString(R.string.filtering_touch),
          Toast.LENGTH_SHORT).show();
      // In filter mode a single point at the far range gives only a bearing, normalised to 0..360.
      touchVector.set(x, y, -(float) (maxRange));
      projection.unproject(touchVector, worldVector, 0, 0);
      worldVector.multiply(viewMatrix);
      touchRay.set(worldVector);
      Location marker = PlaceMarkerView.offsetLocation(userLocation, touchRay);
      targetBearing = (lastLocation.bearingTo(marker) + 360) % 360;
      handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
    }
  }

  /**
   * Add a marker for the given location, or use it as the filter bearing when
   * filtering.
   * 
   * @param location to be used to lookup an altitude
   */
  public void addMarkerAtLocation(final Location location) {
    if (!filtering) {

      // Verify the user is adding these locations with the correct settings.
      if (!activity.isPremium) {
        handler.sendEmptyMessage(10);
        return;
      }
      Toast.makeText(activity,
          activity.getResources().getString(R.string.adding_marker),
          Toast.LENGTH_SHORT).show();
      new LocationTask(this).execute(location);
    } else {
      Toast.makeText(activity,
          activity.getResources().getString(R.string.filtering_touch),
          Toast.LENGTH_SHORT).show();

      // lastLocation must be set when filtering.
      targetBearing = (lastLocation.bearingTo(location) + 360) % 360;
      handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
    }
  }

  /**
   * Uses a manually generated location as the user position, giving it a fixed
   * accuracy so that it is accepted.
   * 
   * @param newLocation the new location object generated manually
   */
  public void setManualLocation(final Location newLocation) {
    MarkerOverlay.showOnlyFlag = false;
    // Accuracy 5 reports the best lock level. The fix is accepted when 5 beats accuracyLimit or it
    // moved more than 20 m.
    newLocation.setAccuracy(5);

    // Add the geoid height since the manual altitude is relative to sea level.
    if (geoidModel != null && newLocation.hasAltitude()) {
      // This addition is undone by the subtraction in onLocationChanged, so the entered sea-level
      // altitude survives unchanged.
      double geoidHeight = geoidModel.getElevation(newLocation);
      newLocation.setAltitude(geoidHeight + newLocation.getAltitude());
    }
    onLocationChanged(newLocation);
  }

  /**
   * Add a marker to the set of visible points. Markers are kept sorted.
   * 
   * @param marker the marker to add to the instance
   */
  public void addMarker(final PlaceMarkerView marker) {
    synchronized (GazetteerDatabase.LOCK) {
      markers.add(marker);
      // The list is re-sorted on every add under the draw lock, so onDraw always paints it in
      // comparator order.
      Collections.sort(markers, new DescendingComparator(this));
    }
    handler.sendEmptyMessage(MessageCodes.CHECK_ITEM);
  }

  /**
   * Remove a PlaceMarkerView item from the set of visible points.
   * 
   * @param marker the point to remove
   */
  public void removeMarker(final PlaceMarkerView marker) {
    synchronized (GazetteerDatabase.LOCK) {
      markers.remove(marker);
    }
    handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
  }

  /**
   * Remove a PlaceMarkerView item from the set of visible points.
   * 
   * @param index the array index of the item to remove
   */
  public void removeMarkerAt(final int index) {
    synchronized (GazetteerDatabase.LOCK) {
      // An out-of-range index throws from List.remove.
      markers.remove(index);
    }
    handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
  }

  /**
   * Empties all markers out from the set of visible points.
   */
  public void clearMarkers() {
    synchronized (GazetteerDatabase.LOCK) {
      markers.clear();
    }
    handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
  }

  /**
   * Notifies all PlaceMarkerView instances that the current user position has
   * changed.
   * 
   * @param location which representing the current user location/locations
   * @param forceRefresh true if the points should compute angles
   */
  void notifyMarkers(Location location, boolean forceRefresh) {
    if (location == null) {
      return;
    }

    // Notify all markers that the user location has been changed and compute
    // the offsets of the visible ones.

    for (PlaceMarkerView point : markerRepository.sortedPoints) {
      // Each marker is guarded on its own so one failure does not stop the rest from updating.
      try {
        if (forceRefresh) {
          point.updateFromLocation(location);
        }
        if (point.shouldShow(false)) {
          point.computeOffset(location);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    for (PlaceMarkerView place : markers) {
      try {
        if (forceRefresh) {
          place.updateFromLocation(location);
        }
        if (place.shouldShow(false)) {
          place.computeOffset(location);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Recompute the distance base from the current altitude and reload nearby
   * markers after a large move or altitude change.
   */
  public synchronized void refreshAltitude() {
    if (lastLocation != null) {
      horizonDistance = (float) ViewPointHelper.horizonDistance(lastLocation.getAltitude());
      // The horizon distance only triggers a reload when it grows by 500 m. The first call reloads
      // whenever it exceeds 500 m, since the baseline starts at 0.
      if (distanceSinceSave > 500 || horizonDistance - horizonAtLastUpdate > 500) {
        horizonAtLastUpdate = horizonDistance;
        distanceSinceSave = 0;
        markerRepository.updateLocation(lastLocation, horizonDistance);
      }
      // Message 6 is sent on every call with a location, whether or not a reload happened.
      handler.sendEmptyMessage(MessageCodes.LOCATION_CHANGED);
    }
  }

  // Data source repository for all on screen markers.
  public GazetteerDatabase markerRepository;
  public CameraPreviewHost cameraSource;

  @Override
  public void onDraw(final Canvas canvas) {
    if (paused || !running
        || PlaceMarkerView.refreshInterval != -994477306783518366L) {
      return;
    }

    // Calculate the vertical and horizontal angles of view based on the current
    // zoom factor and ratio of the preview.
    double h = ViewProjection.DEFAULT_FOV_RADIANS;
    // With no camera, w stays 0, h keeps the default, and zoomScale is the pitch factor.
    double w = 0;
    double factor = zoomScale;

    // The same lock guards every change to markers in addMarker, removeMarker and clearMarkers, so
    // neither list can change while it is being projected and drawn.
    synchronized (GazetteerDatabase.LOCK) {
      try {
        Camera sharedCamera = cameraSource.getCamera();
        if (sharedCamera != null) {
          Camera.Parameters params = sharedCamera.getParameters();
          int zoomRatio;
          if (params.isZoomSupported()) {
            List<Integer> ratios = params.getZoomRatios();
            // getZoomRatios is indexed by the current zoom step and holds ratios in hundredths, so
            // 100 means no zoom and 250 means 2.5x.
            zoomRatio = ratios.get(params.getZoom());
            factor = zoomRatio / 100.0f;
          } else {
            zoomRatio = 100;
          }
          Camera.Size previewSize = params.getPreviewSize();
          double aspect = previewSize.width / (double) previewSize.height;
          float fovOverride =
            app.getFovOverride();
          double horizontal;
          double vertical;
          if (fovOverride > 0) {
            horizontal = Math.toRadians(fovOverride);
            // A positive getFovOverride value is taken as the horizontal angle in degrees,
            // and the vertical angle is derived from it through the preview aspect. For example,
            // 60 degrees at 4:3 gives 2 * atan(0.75 * tan(30°)), about 46.8 degrees.
            vertical = 2 * Math.atan((1 / aspect) * Math.tan(horizontal / 2));
          } else {
            vertical = Math.toRadians(params.getVerticalViewAngle());
            // Otherwise the camera's vertical angle is used and the horizontal one is derived from
            // it: tan(h/2) = aspect * tan(v/2).
            horizontal = 2 * (Math.atan(aspect * Math.tan(vertical / 2)));
          }
          // Zoom narrows the angle through the tangent of the half angle, not linearly. For
          // example, a 45 degree vertical angle at zoomRatio 200 gives 2 * atan(tan(22.5°) * 0.5),
          // about 23.4 degrees, not 22.5.
          h = 2 * Math.atan(Math.tan(vertical / 2) * (100.0 / zoomRatio));
          w = 2 * Math.atan(Math.tan(horizontal / 2) * (100.0 / zoomRatio));
          horizontalFovDegrees = Math.toDegrees(w);
        }
      } catch (Exception ex) {

        // Skip this frame if the camera can't be queried.
        Log.w(TAG, "Unexpected exception accessing camera", ex);
        // Returning here releases the lock and skips the whole frame, including the status labels.
        return;
      }
      if (projection == null) {
        projection =
          new ViewProjection(canvas.getWidth(),
              canvas.getHeight(), (float) w, (float) h);
      } else {
        projection.setPerspective(canvas.getWidth(),
            canvas.getHeight(), (float) w, (float) h);
      }

      // Draw all markers on the canvas.
      canvas.save();
      for (PlaceMarkerView point : markerRepository.sortedPoints) {
          point.project(rotationMatrix, projection, 0,
              (float) (pitchOffset * factor));
          point.draw(canvas);
      }
      for (PlaceMarkerView place : markers) {
        place.project(rotationMatrix, projection, 0,
            (float) (pitchOffset * factor));
        place.draw(canvas);
      }
      canvas.restore();
    }

    // Draw a rotating compass while no location is available.
    if (lastLocation == null) {
      // Only one status label shows: no location takes priority over interference, and
      // interference over the range label.
      if (noLocationOverlay == null) {
        noLocationOverlay = new CompassRose(activity, canvas);
      }
      noLocationOverlay.draw(canvas);
      drawLabel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0, 0,
          waitingText);
    } else if (magneticInterference) {
      drawLabel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0, 0,
          interferenceText);
    } else if (showProgress) {
      drawLabel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0, 0,
          ViewPointHelper.formatDistance(minDistancePercent / 100f * horizonDistance,
              false)
              + " / "
              + ViewPointHelper.formatDistance(maxDistancePercent / 100f
                  * horizonDistance, false));
    }
  }

  /**
   * Draws a simple text label over the center of the view.
   * 
   * @param canvas the canvas to draw on
   * @param centerX the X position in pixels of the center of the desired box
   * @param centerY the Y position in pixels of the center of the desired box
   * @param desiredWidth the desired width in pixels of the enclosing rectangle
   * @param desiredHeight the desired height in pixels of the enclosing
   *        rectangle
   * @param content the text to display
   */
  private void drawLabel(Canvas canvas, int centerX, int centerY,
      int desiredWidth, int desiredHeight, String content) {
    // The paint and layout are created on the first call and reused.
    if (textLabel == null) {
      labelPaint = new Paint();
      labelPaint.setColor(Color.WHITE);
      labelPaint.setAntiAlias(true);
      labelPaint.setTextSize(ViewPointHelper.dpToPx(60));

      // Round final pixel values to the nearest int.
      labelPadding = (int) (15.0f * ViewPointHelper.density + 0.5f);
      // Rounded to the nearest pixel. At density 2 the padding is 30, twice it is 60, and the text
      // offset is 15.
      labelPaddingTwice = (int) (labelPadding * 2.0f + 0.5f);
      labelTextOffset = (int) (labelPadding / 2.0f + 0.5f);
      Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
      int textHeight = metrics.descent - metrics.ascent;
      labelLineHeight =
        (int) ViewPointHelper.dpToPx(((textHeight + metrics.leading) * Math.max(1,
            canvas.getDensity())));
      textLabel = new TextLayout(labelPaint);
    }
    // A width of 0 means the label is sized to the text plus padding on both sides.
    if (desiredWidth == 0 && labelPaint != null) {
      float textBounds = labelPaint.measureText(content);
      desiredWidth = (int) (textBounds + labelPaddingTwice + 0.5f);
      desiredHeight = labelLineHeight + labelPadding;
    }
    // The label never grows wider than the canvas; layout wraps the text instead.
    int width = Math.min(canvas.getWidth(), desiredWidth);
    int left = (int) (centerX - width / 2F + 0.5f);
    int height =
      textLabel.layout(content, width - labelPaddingTwice, desiredHeight
          - labelPadding);
    int top = (int) (centerY - height / 2F + 0.5f);
    Paint background = new Paint();
    background.setStyle(Paint.Style.FILL);
    // The default paint colour is black, so this gives a half-transparent dark box.
    background.setAlpha(127);
    background.setAntiAlias(false);
    int radius = labelPadding;
    canvas.drawRoundRect(new RectF(left, top, left + width, top + height
        + labelPadding), radius, radius, background);
    textLabel.draw(canvas, left + labelPadding, labelTextOffset + top);
  }

  /**
   * Release any active resources from the associated context.
   */
  public void destroy() {

    // The marker worker ends after the wake-up that follows stop.
    markerThread.stop();
    markerThread.requestRedraw(false);
    // Then turn off the sensor and listener, so they shut down before the repository closes.
    stopSensors();
    // Listeners are removed before the repository closes, so no callback reaches it afterwards.
    locationManager.removeUpdates(this);
    locationManager.removeGpsStatusListener(this);

    // Remove all user markers and close the repository.
    clearMarkers();
    markerRepository.close();
    ARView.lastError = null;

    // Clear any cached fields calculated from application state.
    ViewPointHelper.reset();
  }

  /**
   * Resumes the view and readds the location and sensor listeners.
   */
  public synchronized void resume() {
    if (paused) {
      running = false;
      // GPS is requested again only after a pause that removed it.
      if (resumeLocation) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            gpsIntervalMs, 0, this);
      }
      startSensors();
      paused = false;
    }
  }

  /**
   * Pauses the view and removes the location listener.
   * 
   * @param disableGps if the gps sensor should be deregistered too when paused.
   */
  public synchronized void pauseTracking(boolean disableGps) {
    paused = true;
    stopSensors();
    if (disableGps) {
      locationManager.removeUpdates(this);
      resumeLocation = true;
    }
  }

  /**
   * Pauses tracking and resumes it at once, registering the sensors again.
   */
  public void pause() {
    if (!paused) {
      // Pausing and resuming re-registers the sensors, which picks up any changed update interval
      // or sensor choice.
      pauseTracking(false);
      resume();
    }
  }

  /**
   * Hides the distance range label.
   */
  public void hideProgress() {
    showProgress = false;
  }

  /**
   * Shows the distance range label.
   */
  public void showProgress() {
    showProgress = true;
  }

  /**
   * Set the largest fix accuracy in meters accepted for a new location.
   * 
   * @param accuracy the largest allowable reported fix accuracy in meters
   */
  public void setAccuracyThreshold(final int accuracy) {
    accuracyLimit = accuracy;
  }

  /**
   * Update the filtering parameters.
   * 
   * @param level the user filter level
   */
  public void setFilterLevel(final int level) {
    // Only levels 0 to 2 exist. Other values leave the filters unchanged.
    if (level < 0 || level >= accelSettings.length) {
      return;
    }
    accelFilter.setParams(accelSettings[level].smoothing,
        accelSettings[level].power);
    magFilter.setParams(magSettings[level].smoothing,
        magSettings[level].power);
  }
}
