package com.welbenix.android.viewpoint;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.Overlay;
import com.welbenix.android.viewpoint.mapquest.MapQuestStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start: runs the real ViewPoint in its host, Robolectric, and plays the device's part only
 * (a back camera whose surface becomes available, a GPS fix, rotation readings for a heading).
 * Run with: mvn -q test -Dtest=StartViewPoint [-Dlat=.. -Dlon=.. -Dalt=.. -Dheading=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartViewPoint {

	@Test
	public void start() throws Exception {
		double latitude = Double.parseDouble(System.getProperty("lat", "53.0804"));
		double longitude = Double.parseDouble(System.getProperty("lon", "-4.0213"));
		double altitude = Double.parseDouble(System.getProperty("alt", "414"));
		double heading = Double.parseDouble(System.getProperty("heading", "250"));
		MapQuestStub mapQuest = MapQuestStub.start();
		try {
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			back.orientation = 90;
			ShadowCamera.addCameraInfo(0, back);
			Camera camera = Camera.open(0);
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("horizontal-view-angle", "60");
			parameters.set("vertical-view-angle", "46.8");
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "4");
			parameters.set("zoom-ratios", "100,150,200,250,300");
			parameters.set("zoom", "0");
			camera.release();
			SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
			Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
			shadowOf(sensors).addSensor(rotation);

			ViewPoint viewPoint = Robolectric.buildActivity(ViewPoint.class).setup().get();
			CameraTexture texture = (CameraTexture) viewPoint.augmentedView.cameraSource;
			texture.onSurfaceTextureAvailable(null, viewPoint.screenWidth, viewPoint.screenHeight);

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAltitude(altitude);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			LocationManager locations = viewPoint.getSystemService(LocationManager.class);
			shadowOf(locations).simulateLocation(fix);

			// The device held level in landscape, its camera facing the heading.
			double yaw = Math.toRadians(-heading) / 2;
			float[] vector = { (float) (0.5 * (Math.cos(yaw) + Math.sin(yaw))), (float) (0.5 * (Math.cos(yaw) - Math.sin(yaw))),
					(float) (0.5 * (Math.cos(yaw) - Math.sin(yaw))), (float) (0.5 * (Math.cos(yaw) + Math.sin(yaw))) };
			for (int i = 0; i < 50; i++) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}

			System.out.println("Position " + latitude + ", " + longitude + ", heading " + Math.round(ARView.trueBearing)
					+ ", compass text " + ((android.widget.TextView) viewPoint.findViewById(R.id.compassText)).getText());
			final Set<String> labels = new LinkedHashSet<String>();
			View ar = viewPoint.augmentedView;
			Canvas recorder = new Canvas(Bitmap.createBitmap(ar.getWidth(), ar.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					labels.add(text);
					super.drawText(text, x, y, paint);
				}
			};
			ar.draw(recorder);
			System.out.println("AR view labels (" + labels.size() + "):");
			for (String label : labels) {
				System.out.println("  " + label);
			}
			System.out.println("Map overlays:");
			for (Overlay overlay : viewPoint.mapView.getOverlays()) {
				System.out.println("  " + overlay.getClass().getSimpleName()
						+ (overlay instanceof ItemizedOverlay ? ": " + ((ItemizedOverlay) overlay).size() + " items" : ""));
			}

			View screen = viewPoint.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File file = new File("target/viewpoint.png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			mapQuest.stop();
		}
	}
}
