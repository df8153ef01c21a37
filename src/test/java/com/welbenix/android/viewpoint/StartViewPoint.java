/*
 * Starts the real ViewPoint activity under Robolectric on an 800×480 landscape screen with native
 * graphics, feeds it device input, prints what it shows and saves a screenshot. The camera and
 * rotation sensor are set up before the activity is built, and the surface and GPS fix come after
 * it. Each loop step then gives a heading, advances with Device.run and draws the window. A
 * MapQuestStub runs for the whole test and is stopped in finally, even when a step throws.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.Overlay;
import com.welbenix.android.viewpoint.mapquest.MapQuestStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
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
		// Each of these values may be set by a system property and otherwise falls back to
		// Device's value; a value that is not a number throws NumberFormatException before
		// anything starts.
		double latitude = Double.parseDouble(System.getProperty("lat", "" + Device.LATITUDE));
		double longitude = Double.parseDouble(System.getProperty("lon", "" + Device.LONGITUDE));
		double altitude = Double.parseDouble(System.getProperty("alt", "" + Device.ALTITUDE));
		double heading = Double.parseDouble(System.getProperty("heading", "250"));
		MapQuestStub mapQuest = MapQuestStub.start();
		try {
			Device.backCamera();
			Sensor rotation = Device.rotationSensor();
			ViewPoint viewPoint = Robolectric.buildActivity(ViewPoint.class).setup().get();
			Device.surfaceAvailable(viewPoint);
			Device.fix(latitude, longitude, altitude, 5);
			// The display draws the window every step, as a device's does each frame.
			View screen = viewPoint.getWindow().getDecorView();
			// The bitmap takes its size from the decor view after setup, so it matches the window
			// as laid out.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			for (int i = 0; i < 50; i++) {
				// The heading is given again on every step, so the loop passes 50 rotation
				// readings with 100 between them.
				Device.heading(rotation, heading);
				Device.run(100);
				screen.draw(new Canvas(shot));
			}

			// trueBearing is a static field of ARView, read once the loop has ended, and it is
			// rounded only for printing.
			System.out.println("Position " + latitude + ", " + longitude + ", heading " + Math.round(ARView.trueBearing)
					+ ", compass text " + ((TextView) viewPoint.findViewById(R.id.compassText)).getText());
			Set<String> labels = ArJobsTest.labels(viewPoint.augmentedView);
			System.out.println("AR view labels (" + labels.size() + "):");
			for (String label : labels) {
				System.out.println("  " + label);
			}

			// The path is relative to the working directory, which is the project root when the
			// test runs through mvn as the class comment shows.
			File file = new File("target/viewpoint.png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath());

			// A tap on the drawer handle shows the map with its overlays.
			((SlidingDrawer) viewPoint.findViewById(R.id.SlidingDrawer)).animateOpen();
			// Device.run(1000) gives the drawer time to finish opening before the overlays are
			// listed.
			Device.run(1000);
			System.out.println("Map overlays, drawer open:");
			for (Overlay overlay : viewPoint.mapView.getOverlays()) {
				System.out.println("  " + overlay.getClass().getSimpleName()
						+ (overlay instanceof ItemizedOverlay ? ": " + ((ItemizedOverlay) overlay).size() + " items" : ""));
			}
		} finally {
			mapQuest.stop();
		}
	}
}
