/*
 * Stands in for the device's hardware inside Robolectric. It registers a back camera with
 * view-angle and zoom parameters, adds a rotation-vector sensor, builds and delivers GPS fixes,
 * turns a compass heading into a rotation reading, and advances the main looper in step with real
 * time. Every helper is static. rotationSensor must be called first, because heading sends its
 * readings through that sensor. fix and run drain the main looper, so the app's handlers have seen
 * each event before the caller asserts.
 */
package com.welbenix.android.viewpoint;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The device's part, for the tests and the start: a back camera, a rotation sensor, GPS fixes,
 * readings for a heading, and time passing on the main looper while the app's threads run.
 */
final class Device {
	/** Pen-y-Pass, inside the gazetteer's area; the altitude is GPS (ellipsoid) height. */
	static final double LATITUDE = 53.0804, LONGITUDE = -4.0213, ALTITUDE = 414;

	/** A back camera that reports a 60 x 46.8 degree view and five zoom steps. */
	static void backCamera() {
		// Registered as camera 0 with a 90 degree mount orientation.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera camera = Camera.open(0);
		// The values are set as raw parameter strings; max-zoom 4 matches the five zoom-ratios
		// entries, indexes 0 to 4, each a percentage from 100 to 300.
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "46.8");
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "4");
		parameters.set("zoom-ratios", "100,150,200,250,300");
		parameters.set("zoom", "0");
		camera.release();
	}

	static Sensor rotationSensor() {
		// Added to the shadow sensor manager, so a request for a rotation-vector sensor finds it.
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager()).addSensor(rotation);
		return rotation;
	}

	static SensorManager sensorManager() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	/** The camera surface becomes available, as the TextureView reports it. */
	static void surfaceAvailable(ViewPoint viewPoint) {
		((CameraTexture) viewPoint.augmentedView.cameraSource).onSurfaceTextureAvailable(null, viewPoint.screenWidth,
				viewPoint.screenHeight);
	}

	/**
	 * Stamped with both wall-clock time and elapsed-realtime time, so the fix reads as current.
	 */
	static Location location(double latitude, double longitude, double altitude, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(altitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/** A GPS fix delivered by the location manager. */
	static void fix(double latitude, double longitude, double altitude, float accuracy) {
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Idling the main looper after simulateLocation lets the queued listener callbacks run
		// before the caller checks anything.
		shadowOf(locations).simulateLocation(location(latitude, longitude, altitude, accuracy));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A rotation reading of the device held level in landscape (its top to the left), its back
	 * camera facing the heading; the scalar part of the rotation vector is kept positive.
	 */
	static void heading(Sensor rotation, double heading) {
		// Half-angle cosine and sine of the heading, with the sine negated; for heading 0, c = 1
		// and s = 0, which gives the vector (0.5, -0.5, 0.5).
		double c = Math.cos(Math.toRadians(heading) / 2), s = -Math.sin(Math.toRadians(heading) / 2);
		// The three parts squared leave 0.25 (c - s)^2 for the scalar part, which is therefore 0.5
		// |c - s|; flipping all three parts when c - s is negative keeps them matched to that
		// positive scalar.
		float sign = c - s < 0 ? -0.5f : 0.5f;
		float[] vector = { (float) (sign * (c + s)), (float) (sign * (s - c)), (float) (sign * (c + s)) };
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
	}

	/** Lets the app's threads and the main looper run for about the given time. */
	static void run(long millis) throws InterruptedException {
		// Runs in 50 ms steps: the real sleep lets background threads progress, and idleFor
		// advances the looper clock by the same amount so posted delays come due; millis is
		// rounded up to a multiple of 50, so 120 runs 150 ms.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
