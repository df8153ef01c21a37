// Stand-in for the map view balloons library, written from the app's calls: see README, stubs/.
package com.readystatesoftware.mapviewballoons;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * Stand-in for mapviewballoons' BalloonItemizedOverlay (not served by any registry under this
 * package): a tap on an item's marker, or setFocus, shows a balloon with the item's title and
 * snippet over its marker, one balloon on the map at a time. A click on the balloon calls
 * onBalloonTap, a long click onBalloonLongClick, with the last focused index.
 */
public abstract class BalloonItemizedOverlay extends ItemizedOverlay {
	private final MapView mapView;
	private final int markerTop;
	private boolean showClose = true;
	private boolean showDisclosure = true;
	private boolean snapToCenter = true;
	private LinearLayout balloon;
	private TextView title;
	private TextView snippet;
	private int balloonIndex;
	private OverlayItem balloonItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		markerTop = defaultMarker.getBounds().top;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	protected boolean onBalloonTap(int index, OverlayItem item) {
		return false;
	}

	protected boolean onBalloonLongClick(int index, OverlayItem item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		setFocus(getItem(index));
		return true;
	}

	@Override
	public void setFocus(OverlayItem item) {
		super.setFocus(item);
		if (item != null) {
			showBalloon(item);
		}
	}

	public boolean isBalloonOpen() {
		return balloon != null && balloon.getVisibility() == View.VISIBLE;
	}

	public void hideBalloon() {
		if (balloon != null) {
			balloon.setVisibility(View.GONE);
		}
	}

	/** Hides the balloons of every balloon overlay on the map, this one's too. */
	public void hideAllBalloons() {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay) overlay).hideBalloon();
			}
		}
		hideBalloon();
	}

	private void showBalloon(OverlayItem item) {
		hideAllBalloons();
		if (balloon == null) {
			createBalloon();
		}
		balloonIndex = getLastFocusedIndex();
		balloonItem = item;
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		MapView.LayoutParams params = new MapView.LayoutParams(item.getPoint(), markerTop);
		if (balloon.getParent() == null) {
			mapView.addView(balloon, params);
		} else {
			balloon.setLayoutParams(params);
		}
		balloon.setVisibility(View.VISIBLE);
		if (snapToCenter) {
			mapView.getController().setCenter(item.getPoint());
		}
	}

	private void createBalloon() {
		float density = mapView.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke((int) density, Color.GRAY);
		background.setCornerRadius(pad);
		balloon = new LinearLayout(mapView.getContext());
		balloon.setBackground(background);
		balloon.setPadding(pad, pad, pad, pad);
		LinearLayout text = new LinearLayout(mapView.getContext());
		text.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(mapView.getContext());
		title.setTextColor(Color.BLACK);
		snippet = new TextView(mapView.getContext());
		snippet.setTextColor(Color.DKGRAY);
		text.addView(title);
		text.addView(snippet);
		balloon.addView(text);
		if (showDisclosure) {
			TextView disclosure = new TextView(mapView.getContext());
			disclosure.setText(" \u203a");
			balloon.addView(disclosure);
		}
		if (showClose) {
			TextView close = new TextView(mapView.getContext());
			close.setText(" \u00d7");
			close.setOnClickListener(v -> hideBalloon());
			balloon.addView(close);
		}
		balloon.setOnClickListener(v -> onBalloonTap(balloonIndex, balloonItem));
		balloon.setOnLongClickListener(v -> onBalloonLongClick(balloonIndex, balloonItem));
	}
}
