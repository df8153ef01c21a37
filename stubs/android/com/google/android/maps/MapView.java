// Stand-in for the Google Maps v1 add-on (a renderer, not rebuilt): see README, stubs/.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView (a tile renderer): draws a blank map, then its
 * overlays in order; touches go to the overlays topmost first, a drag pans the map and a tap goes
 * to the overlays' onTap topmost first. Child views placed with MapView.LayoutParams sit with their
 * bottom centre at a point of the map.
 */
public class MapView extends ViewGroup {
	private static final int BACKGROUND = 0xFFEDEAE2;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final GestureDetector gestureDetector;
	private ZoomControls zoomControls;

	/** Where a child view sits: its bottom centre at point, moved down by offsetY pixels. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int offsetY;

		public LayoutParams(GeoPoint point, int offsetY) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.point = point;
			this.offsetY = offsetY;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
				for (Overlay overlay : topmostFirst()) {
					if (overlay.onTap(p, MapView.this)) {
						return true;
					}
				}
				return onUntakenTap(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				controller.setCenter(projection.fromPixels(Math.round(getWidth() / 2f + distanceX), Math.round(getHeight() / 2f + distanceY)));
				return true;
			}
		});
	}

	/** A tap that no overlay took. */
	protected boolean onUntakenTap(MotionEvent e) {
		return false;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(v -> controller.setZoom(controller.zoom + 1));
			zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(controller.zoom - 1));
			addView(zoomControls);
		}
		// These controls stay visible for as long as on is true, while the add-on's built-in
		// controls appear on a touch and fade out again.
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	public void preLoad() {
		// A blank map has no tiles to load.
	}

	/** The centre or zoom changed: place the children again and redraw. */
	void moved() {
		requestLayout();
		invalidate();
	}

	private List<Overlay> topmostFirst() {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		Collections.reverse(list);
		return list;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay overlay : topmostFirst()) {
			if (overlay.onTouchEvent(event, this)) {
				return true;
			}
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, p);
				p.y += lp.offsetY;
			} else {
				// the zoom controls: bottom centre
				p.set(getWidth() / 2, getHeight());
			}
			int left = p.x - child.getMeasuredWidth() / 2;
			child.layout(left, p.y - child.getMeasuredHeight(), left + child.getMeasuredWidth(), p.y);
		}
	}
}
