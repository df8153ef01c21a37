/*
 * Exercises ViewPoint's options-menu jobs end to end under Robolectric: snapshot saving, the place
 * list, live settings, the about dialog's log mail, the upgrade, and the GPS and exit dialogs.
 * start brings ViewPoint up with a camera, a surface and a location, and waits for places before
 * it builds the menu. Every test calls start first, and the helpers rely on the viewPoint and menu
 * it sets. Each activity goes through started, which records its controller so destroy can tear it
 * down after the test. The dialog helpers act on ShadowAlertDialog's latest dialog, so each click
 * must follow the step that opened that dialog.
 */
package com.welbenix.android.viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welbenix.android.viewpoint.billing.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The menu's jobs (snapshot, place list, settings, about and send log, upgrade) and the dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MenuJobsTest {
	/**
	 * Controllers in creation order. They are destroyed in reverse, so a list or settings activity
	 * goes before the ViewPoint that opened it.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private ViewPoint viewPoint;
	private Menu menu;

	@Before
	public void unpaid() {
		BillingHelper.resetForTest();
	}

	@After
	public void destroy() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			controllers.get(i).pause().stop().destroy();
		}
	}

	/** ViewPoint started with a camera and a GPS fix at Pen-y-Pass, its places loaded, its options menu made. */
	private void start() throws InterruptedException {
		// The camera is set up before the activity is built, and the surface and location are
		// given after it. The wait for places allows up to 80 rounds and has no assert of its own.
		Device.backCamera();
		viewPoint = started(Robolectric.buildActivity(ViewPoint.class));
		Device.surfaceAvailable(viewPoint);
		Device.fix(Device.LATITUDE, Device.LONGITUDE, Device.ALTITUDE, 5);
		for (int i = 0; i < 80 && viewPoint.augmentedView.markerRepository.sortedPoints.isEmpty(); i++) {
			Device.run(100);
		}
		menu = new RoboMenu(viewPoint);
		// Calling create and then prepare fills the RoboMenu the way the framework would before
		// showing it.
		viewPoint.onCreateOptionsMenu(menu);
		viewPoint.onPrepareOptionsMenu(menu);
	}

	private <T extends Activity> T started(ActivityController<T> controller) {
		controllers.add(controller);
		// setup takes the activity through create, start and resume.
		return controller.setup().get();
	}

	/** A tap on the options menu item, which has to be there to tap. */
	private void select(int itemId) {
		// The menu is prepared again before every lookup, so visibility and enabled state reflect
		// changes such as a purchase made since the last call.
		viewPoint.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertTrue(item.isVisible() && item.isEnabled());
		viewPoint.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog click(int which) {
		// Returns the dialog that was clicked, not any dialog the click opened, so callers read
		// that dialog's title.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** The device's media provider: records the files the media scanner is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * A copy-on-write list, so the test can read it while call adds entries.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records each request as "method arg", for example "scan_file /path/x.jpg", and
			// answers with a fixed media URI under EXTRA_STREAM. The other provider methods return
			// empty results.
			scanned.add(method + " " + arg);
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return result;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static BitmapFactory.Options bounds(File jpeg) throws java.io.IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth, outHeight and outMimeType without decoding the
		// pixels.
		options.inJustDecodeBounds = true;
		byte[] data = Files.readAllBytes(jpeg.toPath());
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return options;
	}

	/** The saved snapshots, once the save task has reported count of them. */
	private File[] snapshots(int count) throws InterruptedException {
		// Each saved snapshot shows a toast, so this polls up to 100 rounds until count toasts
		// have appeared. Sorting the files by name puts them in save order, because names carry
		// the time.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
			Device.run(100);
		}
		assertEquals(viewPoint.getString(R.string.snapshot_saved), ShadowToast.getTextOfLatestToast());
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		Arrays.sort(files);
		assertEquals(count, files.length);
		return files;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snapshotSavesPreviewFrameOrMapAsJpegAndShowsThumbnail() throws Exception {
		// The record is cleared and the provider registered under the media authority before
		// ViewPoint starts.
		MediaProvider.scanned.clear();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		BillingHelper.markOwnedForTest(ViewPoint.PREMIUM_UPGRADE_SKU);
		start();
		// a show-image message before any snapshot exists must not hold back the next thumbnail
		viewPoint.uiHandler.sendEmptyMessage(MessageCodes.SHOW_IMAGE);
		shadowOf(Looper.getMainLooper()).idle();

		select(R.id.menu_snapshot);
		Camera camera = viewPoint.augmentedView.cameraSource.getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in the default NV21 format takes width × height × 3 / 2 bytes; for
		// example, 640 × 480 gives 460800. Filling it with 128 gives a flat grey frame.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		File jpeg = snapshots(1)[0];
		// The name is ViewPoint_ followed by four digits and then five dash-separated pairs of
		// digits.
		assertTrue(jpeg.getName().matches("ViewPoint_\\d{4}(-\\d\\d){5}\\.jpg"));
		BitmapFactory.Options options = bounds(jpeg);
		assertEquals("image/jpeg", options.outMimeType);
		View root = viewPoint.rootLayout.getRootView();
		// The saved image has the size of the root view, not of the camera preview.
		assertEquals(root.getWidth(), options.outWidth);
		assertEquals(root.getHeight(), options.outHeight);
		// The media scan is reported asynchronously, so this waits up to 40 rounds before checking
		// it.
		for (int i = 0; i < 40 && MediaProvider.scanned.isEmpty(); i++) {
			Device.run(50);
		}
		assertEquals(Collections.singletonList("scan_file " + jpeg.getPath()), MediaProvider.scanned);
		// the thumbnail grows from the centre, then goes after 3.5 s
		assertSame(viewPoint.rootLayout, viewPoint.snapshotView.getParent());
		assertEquals(View.VISIBLE, viewPoint.snapshotView.getVisibility());
		assertSame(viewPoint.snapshotBitmap, ((BitmapDrawable) viewPoint.snapshotView.getDrawable()).getBitmap());
		// Advancing 3600 ms passes the 3.5 s display time, after which the thumbnail must be
		// detached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		assertNull(viewPoint.snapshotView.getParent());

		// with the drawer open the map is captured
		((SlidingDrawer) viewPoint.findViewById(R.id.SlidingDrawer)).open();
		shadowOf(Looper.getMainLooper()).idle();
		select(R.id.menu_snapshot);
		options = bounds(snapshots(2)[1]);
		// With the drawer open, the second file has the map view's size instead.
		assertEquals(viewPoint.mapView.getWidth(), options.outWidth);
		assertEquals(viewPoint.mapView.getHeight(), options.outHeight);
		assertEquals(View.VISIBLE, viewPoint.snapshotView.getVisibility());
	}

	@Test
	public void placeListSortsFiltersAndPicksThePlacesShown() throws Exception {
		start();
		select(R.id.menu_search);
		ShadowActivity.IntentForResult started = shadowOf(viewPoint).getNextStartedActivityForResult();
		// The list is asked for with request code 1. Robolectric does not launch it, so it is
		// built from the captured intent.
		assertEquals(1, started.requestCode);
		MarkerListActivity list = started(Robolectric.buildActivity(MarkerListActivity.class, started.intent));
		assertTrue(list.getWindow().isFloating());
		MarkerListAdapter adapter = list.adapter;
		ListView listView = list.getListView();
		int all = adapter.getCount();
		assertTrue(all > 10);
		String previous = "";
		// A header shows when a name's first letter differs, ignoring case, from the previous
		// name's. The empty starting previous value makes the first row always show one.
		for (int i = 0; i < all; i++) {
			String name = adapter.getItem(i).getName();
			assertTrue(previous.compareTo(name) <= 0);
			TextView header = (TextView) adapter.getView(i, null, listView).findViewById(R.id.marker_header);
			boolean first = !name.substring(0, 1).equalsIgnoreCase(previous.isEmpty() ? "" : previous.substring(0, 1));
			assertEquals(name, first ? View.VISIBLE : View.GONE, header.getVisibility());
			if (first) {
				assertEquals(name.substring(0, 1), header.getText().toString());
			}
			previous = name;
		}

		EditText search = (EditText) list.findViewById(R.id.search_box);
		search.setText("dol");
		shadowOf(Looper.getMainLooper()).idle();
		// "dol" must narrow the list to at least two rows but fewer than all, each containing
		// "dol" in any case, and the ListView must see the same count.
		assertTrue(adapter.getCount() > 1 && adapter.getCount() < all);
		for (int i = 0; i < adapter.getCount(); i++) {
			assertTrue(adapter.getItem(i).getName().toLowerCase().contains("dol"));
		}
		assertEquals(adapter.getCount(), listView.getAdapter().getCount());
		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all, adapter.getCount());

		// premium places cannot be checked; check two free places, uncheck all, then pick one
		List<PlaceMarkerView> free = new ArrayList<PlaceMarkerView>();
		int locked = 0;
		for (int i = 0; i < all; i++) {
			CheckBox box = (CheckBox) adapter.getView(i, null, listView).findViewById(R.id.marker_checkbox);
			// A checkbox is enabled exactly when its place passes shouldShow(true), so unpaid
			// premium places are locked. The first two enabled boxes are checked.
			assertEquals(adapter.getItem(i).shouldShow(true), box.isEnabled());
			locked += box.isEnabled() ? 0 : 1;
			if (box.isEnabled() && free.size() < 2) {
				box.performClick();
				assertTrue(box.isChecked());
				free.add(adapter.getItem(i));
			}
		}
		assertTrue(locked > 0 && free.get(0).isChecked() && free.get(1).isChecked());
		// The uncheck button clears every box. Then only the second free place is checked again,
		// by its adapter position.
		list.findViewById(R.id.uncheck_button).performClick();
		assertFalse(free.get(0).isChecked() || free.get(1).isChecked());
		int position = adapter.getPosition(free.get(1));
		((CheckBox) adapter.getView(position, null, listView).findViewById(R.id.marker_checkbox)).performClick();

		// a tap outside closes the list; ViewPoint then shows the picked place only
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(list.isFinishing());
		shadowOf(viewPoint).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ARView.showCheckedOnly);
		assertEquals(View.VISIBLE, viewPoint.findViewById(R.id.search_active).getVisibility());
		assertTrue(free.get(1).shouldShow(true));
		assertFalse(free.get(0).shouldShow(true));
	}

	@Test
	public void settingsReachTheAppLiveAndResetPitch() throws Exception {
		ViewPointApplication app = (ViewPointApplication) RuntimeEnvironment.getApplication();
		// Slow is saved before start, so the first read must already give SENSOR_DELAY_NORMAL.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_SENSOR_SPEED", app.getString(R.string.slow)).commit();
		start();
		assertEquals("the saved sensor speed applies from the start", SensorManager.SENSOR_DELAY_NORMAL, app.getUpdateInterval());
		select(R.id.menu_settings);
		Intent intent = shadowOf(viewPoint).getNextStartedActivity();
		assertEquals(UserPreferences.class.getName(), intent.getComponent().getClassName());
		UserPreferences settings = started(Robolectric.buildActivity(UserPreferences.class, intent));
		PlaceMarkerView place = viewPoint.augmentedView.markerRepository.sortedPoints.get(0);

		// Miles are in effect at first. Setting km must relabel a place that already exists, with
		// no restart.
		assertTrue(app.getUseImperial() && place.getLabel().endsWith(" mi"));
		((ListPreference) settings.findPreference("PREF_UNITS_DISTANCE")).setValue("km");
		assertFalse(app.getUseImperial());
		assertTrue(place.getLabel().endsWith(" km"));

		((ListPreference) settings.findPreference("PREF_MARKER_FONT_SIZE")).setValue(settings.getString(R.string.large));
		// Large is 22 dp, converted to pixels by the display density.
		assertEquals(Math.round(22 * settings.getResources().getDisplayMetrics().density), app.getMarkerTextSize());

		((CustomEditTextPreference) settings.findPreference("PREF_FILTER_MIN_HORIZON")).setText("110");
		// A minimum of 110 yields a horizon of 100000. A maximum of 900 is stored as "500", and a
		// maximum of 11 then sets the horizon to 10000.
		assertEquals(100000, ARView.horizonDistance, 1);
		CustomEditTextPreference max = (CustomEditTextPreference) settings.findPreference("PREF_FILTER_MAX_HORIZON");
		max.setText("900");
		assertEquals("500", max.getText());
		max.setText("11");
		assertEquals(10000, ARView.horizonDistance, 1);

		View pitchUp = viewPoint.findViewById(R.id.pitchUpButton);
		assertEquals(View.GONE, pitchUp.getVisibility());
		((CheckBoxPreference) settings.findPreference("PREF_SENSOR_DISPLAY_PITCH_ADJUSTMENT_BUTTONS")).setChecked(true);
		assertEquals(View.VISIBLE, pitchUp.getVisibility());
		assertEquals(View.VISIBLE, viewPoint.findViewById(R.id.pitchDownButton).getVisibility());

		pitchUp.performClick();
		// One press of pitch up lowers the offset by 5.
		assertEquals(-5, ARView.pitchOffset, 0);
		PreferenceScreen screen = settings.getPreferenceScreen();
		Preference reset = settings.findPreference("PREF_SENSOR_RESET_PITCH_ADJUSTMENT");
		// Finds the reset row's adapter position and clicks that row as a user would. The positive
		// button of the reset confirmation then sets the offset back to 0.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == reset) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.reset_pitch_adjustment), title(click(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(0, ARView.pitchOffset, 0);
	}

	/** Whether the options menu shows: its panel is the one window attached to ViewPoint's. */
	private boolean optionsMenuShown() {
		// Robolectric's window manager lists the views that were added; a view of the
		// attached-dialog type is the options panel.
		for (View window : ((ShadowWindowManagerImpl) shadowOf(viewPoint.getWindowManager())).getViews()) {
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) {
				return true;
			}
		}
		return false;
	}

	/** A tap on the Menu button, which has to open the options menu. */
	private void tapMenuButton() {
		viewPoint.findViewById(R.id.action_overflow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(optionsMenuShown());
	}

	@Test
	public void aboutDialogSendsTheLogByEmail() throws Exception {
		start();
		tapMenuButton();
		// Choosing the item through the panel, as the framework does, must also close the panel.
		viewPoint.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_info, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(optionsMenuShown());
		// The neutral button on the about dialog leads to the send-log dialog, whose positive
		// button starts gathering the log. The about message must end with the version.
		AlertDialog about = click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(viewPoint.getString(R.string.app_name), title(about));
		assertTrue(shadowOf(about).getMessage().toString().endsWith(" 57.0"));
		assertEquals(viewPoint.getString(R.string.send_log), title(click(DialogInterface.BUTTON_POSITIVE)));
		// The log is gathered asynchronously, so this waits up to 100 rounds for the chooser to
		// start.
		for (int i = 0; i < 100 && shadowOf(viewPoint).peekNextStartedActivity() == null; i++) {
			Device.run(100);
		}
		Intent chooser = shadowOf(viewPoint).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND that carries the recipient and the log file as its
		// stream URI; the file is read through its path.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		File log = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.startsWith("ViewPoint 57.0, "));
		// The robolectric.logging property names the host's log file. Its first 200 characters, or
		// all of it if shorter, must appear in the mailed log, and it must not be empty.
		String host = new String(Files.readAllBytes(new File(System.getProperty("robolectric.logging")).toPath()), "UTF-8");
		assertTrue(host.length() > 0 && text.contains(host.substring(0, Math.min(200, host.length()))));
		// the Menu button opens the options menu again once an item was chosen from it
		tapMenuButton();
	}

	@Test
	public void upgradeStaysLockedUnpaidAndUnlocksWhenPurchased() throws Exception {
		start();
		View peaks = viewPoint.findViewById(R.id.togglePeakButton);
		// Unpaid, the peak toggle and the snapshot item are disabled, and choosing upgrade with
		// nothing owned leaves them locked.
		assertFalse(viewPoint.isPremium || peaks.isEnabled());
		viewPoint.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_snapshot).isEnabled());
		select(R.id.menu_upgrade);
		assertFalse(viewPoint.isPremium || peaks.isEnabled());

		// Once owned, choosing upgrade enables and checks the peak layer, enables custom markers
		// and shows the thank-you dialog. The upgrade item is then hidden and snapshot is enabled.
		BillingHelper.markOwnedForTest(ViewPoint.PREMIUM_UPGRADE_SKU);
		select(R.id.menu_upgrade);
		assertTrue(viewPoint.isPremium && peaks.isEnabled());
		assertTrue(((ToggleButton) peaks).isChecked());
		assertTrue(viewPoint.findViewById(R.id.toggleCustomButton).isEnabled());
		assertEquals(viewPoint.getString(R.string.thank_you_title), title(ShadowAlertDialog.getLatestAlertDialog()));
		viewPoint.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_upgrade).isVisible());
		assertTrue(menu.findItem(R.id.menu_snapshot).isEnabled());
	}

	@Test
	public void gpsDisabledDialogExitConfirmationAndBackClosingTheDrawer() throws Exception {
		start();
		LocationManager locations = viewPoint.getSystemService(LocationManager.class);
		// Turning the GPS provider off must bring up the enable-GPS dialog, whose positive button
		// opens location settings.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(viewPoint.getString(R.string.enable_gps), title(click(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(viewPoint).getNextStartedActivity().getAction());

		SlidingDrawer drawer = (SlidingDrawer) viewPoint.findViewById(R.id.SlidingDrawer);
		drawer.open();
		// The latest dialog is noted first, so the test can show that Back with the drawer open
		// only closes the drawer and opens no dialog.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		viewPoint.onBackPressed();
		Device.run(1000);
		assertFalse(drawer.isOpened());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

		// A second Back, with the drawer closed, asks to exit, and confirming finishes ViewPoint.
		viewPoint.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(viewPoint.getString(R.string.exit_viewpoint), title(click(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(viewPoint.isFinishing());
	}
}
