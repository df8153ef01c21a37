/*
 * Runs UI work on the ViewPoint activity for each msg.what code from MessageCodes and for the
 * literal codes 14 and 15. Many cases first remove queued messages with the same code, so a burst
 * of posts runs once. SHOW_IMAGE and HIDE_IMAGE share the animating flag: SHOW_IMAGE adds the
 * snapshot view, grows it with an ImageScaleAnimation and schedules HIDE_IMAGE, which removes the
 * view and clears the flag. Codes that match no case are ignored.
 */
package com.welbenix.android.viewpoint;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welbenix.android.viewpoint.billing.AgpsPrefs;

import java.util.Locale;

// ViewPointHandler

class ViewPointHandler extends Handler {

	final ViewPoint viewPoint;

	/**
	 * Makes the GPS-disabled dialog show at most once per handler, since it is never reset.
	 */
	private boolean warned = false;
	/**
	 * Set by SHOW_IMAGE and cleared by HIDE_IMAGE; while it is set, new SHOW_IMAGE messages do
	 * nothing.
	 */
	private volatile boolean animating;

	ViewPointHandler(ViewPoint viewPoint) {
		// The no-argument Handler constructor binds to the looper of the creating thread, so
		// messages are handled there.
		super();
		this.viewPoint = viewPoint;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MessageCodes.UPDATE_ZOOM_TEXT:
			// Dropping queued copies means several quick zoom updates cause one text update.
			removeMessages(msg.what);
			viewPoint.updateZoomText();
			break;
		case MessageCodes.UPDATE_COMPASS_TEXT:
			removeMessages(msg.what);
			viewPoint.updateCompassText();
			break;
		case MessageCodes.HIDE_HEADING_OFFSET:
			removeMessages(msg.what);
			viewPoint.showHeadingOffset = false;
			break;
		// Falls through. The removeMessages below uses msg.what, so here it drops pending
		// CHECK_ITEM, not UPDATE_OVERLAYS. LOCATION_CHANGED on its own drops nothing.
		case MessageCodes.CHECK_ITEM:
			if (viewPoint.customToggle != null) { 
				viewPoint.customToggle.setChecked(true);
			}
			// fall through
		case MessageCodes.UPDATE_OVERLAYS:
			removeMessages(msg.what);
			// fall through
		case MessageCodes.LOCATION_CHANGED: 
			// LOCATION_CHANGED keeps any queued duplicates, so each posted change updates the
			// overlays.
			viewPoint.updateOverlays(false);
			break;
		case MessageCodes.UPDATE_MAP:
			removeMessages(msg.what);
			// Without an augmented view the message is only dropped, and progress and overlays
			// stay as they are.
			if (null != viewPoint.augmentedView) {
				viewPoint.augmentedView.hideProgress();
				viewPoint.updateOverlays(false);
			}
			break;
		case MessageCodes.SET_LEVEL:
			// arg1 is -1 for the flashing view, or a level from 0 to 3 for the level drawable;
			// other values change nothing.
			switch (msg.arg1) {
			case -1:
				viewPoint.gpsLevelView.setVisibility(View.GONE);
				viewPoint.gpsFlashView.setVisibility(View.VISIBLE);
				break;
			case 0:
				// Level 0 also drops queued SET_LEVEL messages, then shows the level view at 0
				// after the one-time dialog.
				removeMessages(msg.what);
				if (!warned) {
					warned = true;
					viewPoint.showGpsDisabledDialog();
				}
				// fall through
			case 1:
			case 2:
			case 3:
				viewPoint.gpsFlashView.setVisibility(View.GONE);
				viewPoint.gpsLevelView.setVisibility(View.VISIBLE);
				viewPoint.gpsLevelDrawable.setLevel(msg.arg1);
				break;
			}
			break;
		case MessageCodes.HIDE_ARROWS:
			viewPoint.hideArrows();
			break;

		case MessageCodes.PREMIUM_DIALOG:
			viewPoint.showAlert(viewPoint.getString(R.string.premium_content_title),
					viewPoint.getString(R.string.premium_content_message));
			break;
		case MessageCodes.THANK_YOU:
			viewPoint.showAlert(viewPoint.getString(R.string.thank_you_title),
					viewPoint.getString(R.string.thank_you_message));
			break;
		case MessageCodes.SHOW_IMAGE:
			removeMessages(msg.what);
			if (!animating) {
				if (null != viewPoint.snapshotBitmap) {
					// Set only when HIDE_IMAGE is scheduled below, which resets it.
					animating = true;
					viewPoint.rootLayout.addView(viewPoint.snapshotView);
					viewPoint.snapshotView.setImageBitmap(viewPoint.snapshotBitmap);
					viewPoint.snapshotView.setVisibility(View.VISIBLE);
					// Example: a 200x100 view on a 1080x1920 screen gives startWidth 100, startHeight 50 and
					// deltaWidth (1080-100)/500 = 1.96 per ms, so the width reaches 1080 after 500 ms.
					int startWidth = viewPoint.snapshotView.getWidth() / 2;
					int startHeight = viewPoint.snapshotView.getHeight() / 2;
					float deltaWidth = (viewPoint.screenWidth - startWidth) / 500f;
					float deltaHeight = (viewPoint.screenHeight - startHeight) / 500f;
					ImageScaleAnimation scaleAnimation = new ImageScaleAnimation(this, startWidth, deltaWidth, startHeight, deltaHeight);
					scaleAnimation.setInterpolator(new LinearInterpolator());
					scaleAnimation.setDuration(500);
					// FillAfter keeps the final full size after 500 ms, so the image stays
					// enlarged until HIDE_IMAGE arrives at 3500 ms.
					scaleAnimation.setFillAfter(true);
					viewPoint.snapshotView.startAnimation(scaleAnimation);
					// Only HIDE_IMAGE clears animating, so SHOW_IMAGE stays blocked until this
					// delayed message runs.
					viewPoint.uiHandler.sendEmptyMessageDelayed(MessageCodes.HIDE_IMAGE, 3500); 
				}
			}
			break;
		case MessageCodes.HIDE_IMAGE:
			viewPoint.rootLayout.removeView(viewPoint.snapshotView);
			viewPoint.mapView.setDrawingCacheEnabled(false);
			viewPoint.snapshotView.setVisibility(View.INVISIBLE);
			viewPoint.snapshotView.setImageDrawable(null);
			animating = false;
			break;
			
		case 14:
			viewPoint.showAlertWithOk(viewPoint.getString(R.string.camera_open_failed_title),
					viewPoint.getString(R.string.camera_open_failed_message));			
			break;
			
		case 15:
			// Default field of view value; one specific Build.MODEL gets a different value.
			String setFov = "57.0";
			if ("ST18i".equals(Build.MODEL)) {
				setFov = "58.1";
			}
			
			viewPoint.showAlert(viewPoint.getString(R.string.camera_invalid_fov_title),
					String.format(Locale.US, viewPoint.getString(R.string.camera_invalid_fov_message), msg.arg1, msg.arg2, setFov));			
			
            // The chosen value is stored as a string under the horizontal field of view
            // preference, and the editor is passed to AgpsPrefs.saveEditor.
            final SharedPreferences.Editor editor = viewPoint.prefs.edit();
            editor.putString("PREF_SENSOR_CAMERA_HORIZONTAL_FOV", setFov);
            AgpsPrefs.saveEditor(editor);
			
			break;
		}
	}
}
