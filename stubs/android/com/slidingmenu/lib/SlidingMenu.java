// Stand-in for the SlidingMenu library, written from the app's calls: see README, stubs/.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry under this package). It takes
 * the activity's content into itself, with the menu behind it on the right; a swipe that starts in
 * the right margin drags the content aside to show the menu, and it opens when dragged past half
 * the menu's width. While open, a tap on the content closes it. RIGHT and TOUCHMODE_MARGIN, the
 * modes the app uses, are the only ones.
 */
public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	/** Width of the right margin where a swipe may start, in dp. */
	private static final int MARGIN_DP = 48;

	private final int touchSlop;
	private final Paint fadePaint = new Paint();
	private View content;
	private View menu;
	private int behindWidth;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean open;
	private boolean candidate;
	private float downX;
	private float startOffset;
	private OnOpenedListener onOpenedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
	}

	public void setMode(int mode) {
		// RIGHT is the only mode: the menu is on the right.
	}

	public void setTouchModeAbove(int touchMode) {
		// TOUCHMODE_MARGIN is the only touch mode: a swipe opens the menu from the right margin.
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** The menu leaves this much of the content showing. */
	public void setBehindOffsetRes(int resId) {
		behindWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId);
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
	}

	/** How dark the menu is, 0 to 1, while it is still closed; it lightens as it opens. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the activity's content view into this menu, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, and the content view is always taken as with SLIDING_CONTENT; the
		// library's SLIDING_WINDOW moves the window's decor content instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(INVISIBLE);
		// The menu's width is fixed from behindWidth as it stands at this call, so the behind
		// offset or width must be set first; the library sizes its menu at layout, whatever the
		// order of the calls.
		addView(menu, 0, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	private void setOpen(boolean open) {
		// The content jumps to its end position at once, where the library scrolls it there
		// smoothly before it reports the menu as opened.
		setOffset(open ? -behindWidth : 0);
		boolean opened = open && !this.open;
		this.open = open;
		if (opened && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	/** Moves the content left by -offset pixels, 0 to the menu's width. */
	private void setOffset(float offset) {
		offset = Math.max(-behindWidth, Math.min(0, offset));
		content.setTranslationX(offset);
		menu.setVisibility(offset != 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			startOffset = content.getTranslationX();
			// open: a touch on the content; closed: a touch in the right margin
			candidate = open ? downX < getWidth() + startOffset
					: downX > getWidth() - MARGIN_DP * getResources().getDisplayMetrics().density;
			return candidate && open;
		case MotionEvent.ACTION_MOVE:
			return candidate && Math.abs(e.getX() - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dx = e.getX() - downX;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return candidate;
		case MotionEvent.ACTION_MOVE:
			setOffset(startOffset + dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a tap leaves the menu closed; a drag opens it when past half its width
			setOpen(Math.abs(dx) > touchSlop && -content.getTranslationX() > behindWidth / 2f);
			return true;
		default:
			return candidate;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == menu && behindWidth > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1 + content.getTranslationX() / behindWidth)));
			canvas.drawRect(menu.getLeft(), 0, getWidth(), getHeight(), fadePaint);
		} else if (child == content && shadow != null) {
			int edge = Math.round(content.getRight() + content.getTranslationX());
			shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
		return more;
	}
}
