package com.welbenix.android.viewpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * RangeSeekBar
 *
 * Widget that let's users select a minimum and maximum value on a given numerical range.
 *
 * @param <T> The Number type of the range to be presented.
 */
public class RangeSeekBar<T extends Number> extends ImageView {


    /**
     * The convenience listener we use.
     */
    private ResultCallback<T> listener;

    /**
     * The default color of the single rectangle between the thumbs.
     */
    public static final int HIGHLIGHT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

    /**
     * Used internally when working with action bytes.
     */
    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;

    /**
     * Used internally when working with action bytes.
     */
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    /**
     * Used internally when working with action bytes.
     */
    public static final int ACTION_MASK = 0xff;

    /**
     * Used internally when working with action bytes.
     */
    public static final int ACTION_POINTER_UP = 0x6;

    /**
     * Keys used during serialization.
     */
    private static final String KEY_MIN = "MIN";
    private static final String KEY_MAX = "MAX";
    /**
     * Holds the superclass state so that View state is restored along with the thumbs.
     */
    private static final String KEY_SUPER = "SUPER";

    /**
     * Paint used internally to draw everything.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bitmap used to render the thumbs by default.
     */
    private final Bitmap normalThumb;

    /**
     * Bitmap used to render a thumb when pressed.
     */
    private final Bitmap pressedThumb;

    /**
     * The selection rectangle between the thumbs.
     */
    private RectF rect;

    /**
     * Width in pixels of the {@link #normalThumb}.
     */
    private final float thumbWidth;

    /**
     * Height in pixels of the {@link #normalThumb}.
     */
    private final float thumbHeight;

    /**
     * Offset for drawing vertically within the widget.
     */
    private final float thumbTopOffset;

    /**
     * Half sizes of the normal thumb. The pressed bitmap is drawn with the same offsets.
     */
    private final float halfThumbWidth;

    private final float halfThumbHeight;

    /**
     * Horizontal extent of the selection rectangle.
     */
    private final float padding;

    // Normalized (0-1) value of the minimum thumb selection.
    private double normalizedMin = 0.;

    // Normalized (0-1) value of the maximum thumb selection.
    private double normalizedMax = 1.;

    // Bounds of the range, will be used to compute relative values.
    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * Double forms of the bounds. Every conversion uses these rather than the T values.
     */
    private final double absoluteMinDouble;
    private final double absoluteMaxDouble;
    float thumbTouchY;


    // The data subclass
    private final NumberType numberType;


    /**
     * The currently dragged or touched thumb, null if none.
     */
    private Bound pressedThumbType = null;

    /**
     * True while a thumb is being dragged.
     */
    private boolean dragging;

    /**
     * True to notify continuously updates of user's moves.
     */
    private boolean notifyWhileDragging = false;

    /**
     * Helps us deal with a changing set of {@link android.view.MotionEvent} occurrences.
     */
    private int activePointerId = 255;

    /**
     * Only used during drags and defined where on the bound were the user's thumb when they start a drag
     * so we can move it immediately on ACTION_MOVE without having jumps.
     */
    private float touchY;

    /**
     * Pixels a finger must move before a press on a thumb becomes a drag. It stays 0 with the
     * context-only constructor.
     */
    private int touchSlop;

    /**
     * Constructs a widget without a value range.
     *
     * @param context
     */
    public RangeSeekBar(Context context) {
        // No range here: the bounds are null, so the absolute getters return null and every
        // selected value converts from 0. Touch slop is not initialised and the view is not made
        // focusable.
        super(context);
        absoluteMin = null;
        absoluteMax = null;
        absoluteMinDouble = 0;
        absoluteMaxDouble = 0.;
        numberType = NumberType.FLOAT;
        normalThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
        pressedThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
        thumbWidth = normalThumb.getWidth();
        thumbHeight = normalThumb.getHeight();
        halfThumbWidth = 0.5f * thumbWidth;
        halfThumbHeight = 0.5f * thumbHeight;
        padding = halfThumbWidth * 0.3f;
        thumbTopOffset = halfThumbHeight;
    }

    /**
     * Initializes the slider view.
     */
    public RangeSeekBar(final T absoluteMin, final T absoluteMax, final Context context) {
        super(context);

        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // absoluteMin and absoluteMax must be non-null. The number type, and so the type of every
        // returned value, follows absoluteMin.
        absoluteMinDouble = absoluteMin.doubleValue();
        absoluteMaxDouble = absoluteMax.doubleValue();
        numberType = NumberType.forNumber(absoluteMin);

        // make RangeSeekBar focusable.
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();

        normalThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
        pressedThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);

        thumbWidth = normalThumb.getWidth();
        thumbHeight = normalThumb.getHeight();
        halfThumbWidth = 0.5f * thumbWidth;
        halfThumbHeight = 0.5f * thumbHeight;
        padding = halfThumbWidth * 0.3f;

        // The y-offset of the bounding rectangle is just far enough to accomodate the circle.
        thumbTopOffset = halfThumbHeight;
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * @return True if the RangeSeekBar has been configured to notify the given listener of updates while the user is
     * still sliding his finger.
     */
    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? This defaults to
     * false.
     *
     * @param flag
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * @return The minimum currently-allowed value.
     */
    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    /**
     * @return The maximum currently-allowed value.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    /**
     * @return The lowest selected value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Update the selected minimum value.
     */
    public void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMinValue(0.d);
        } else {
            // Clamped against the current max. To move both thumbs up, set the max first; to move
            // both down, set the min first.
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * @return The highest currently selected value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Update the selected maximum value.
     */
    public void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1.d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(final ResultCallback<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The low byte holds the action. The pointer index sits in bits 8-15 and is read in
        // onPointerUp.
        switch (event.getAction() & ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where we started (for dragging)
                this.activePointerId = event.getPointerId(event.getPointerCount() - 1);
                this.touchY = event.getY(event.findPointerIndex(activePointerId));
                // Check if we intercept for a drag event
                pressedThumbType = getPressedThumb(this.touchY);
    
                // A press away from both thumbs is left to ImageView, and no drag starts.
                if (null == pressedThumbType) {
                    return super.onTouchEvent(event);
                }
    
                setPressed(true);
                invalidate();
                startDragging();
                trackTouchEvent(event);
                disallowParentIntercept();
                break;
    
            case MotionEvent.ACTION_MOVE:
                if (null != pressedThumbType) {
                    if (dragging) {
                        trackTouchEvent(event);
                    }
                    else {
                        // Scroll to follow the motion event
                        final float y = event.getY(event.findPointerIndex(activePointerId));
        
                        // The drag starts only once the finger has moved more than touchSlop
                        // pixels vertically from the press point.
                        if (Math.abs(y - touchY) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            trackTouchEvent(event);
                            disallowParentIntercept();
                        }
                    }
    
                    // Reports on every move while a thumb is held, whether or not the drag has
                    // started yet.
                    if (notifyWhileDragging && listener != null) {
                        listener.onResult(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
            break;
    
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouchEvent(event);
                    stopDragging();
                    setPressed(false);
                }
                else {
                    // Touch up when we never crossed the touch slop threshold should be interpreted as a tap-seek.
                    startDragging();
                    trackTouchEvent(event);
                    stopDragging();
                }
    
                pressedThumbType = null;
                invalidate();
    
                // Notified on every UP handled here, whether it ended a drag or a tap-seek.
                if (listener != null) {
                    listener.onResult(this, getSelectedMinValue(), getSelectedMaxValue());
                }
            break;
    
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer, taken as the last index, becomes the active one, and touchY
                // restarts from it.
                final int index = event.getPointerCount() - 1;
                touchY = event.getY(index);
                this.activePointerId = event.getPointerId(index);
                invalidate();
            } break;
    
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                invalidate();
            break;
    
            // Cancel ends a drag without moving the thumb or notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
            break;
        }

        return true;
    }

    /**
     * When the active finger lifts, control passes to index 0, or to index 1 if index 0 is the one
     * lifting.
     */
    private final void onPointerUp(final MotionEvent event) {
        final int pointerIndex = (event.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = 0 == pointerIndex ? 1 : 0;
            touchY = event.getY(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * Moves only the held thumb. The setters clamp it so it cannot pass the other thumb or leave
     * 0..1.
     */
    private final void trackTouchEvent(final MotionEvent event) {
        final float y = event.getY(event.findPointerIndex(activePointerId));

        if (Bound.MIN.equals(pressedThumbType)) {
            setNormalizedMinValue(screenYToNormalized(y));
        }
        else if (Bound.MAX.equals(pressedThumbType)){
            setNormalizedMaxValue(screenYToNormalized(y));
        }
    }

    /**
     * Tells the view that it shouldn't intercept touch events.
     */
    private void disallowParentIntercept() {
        if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Flag that we have acquired the touch capabilities.
     */
    void startDragging() {
        dragging = true;
    }

    /**
     * Flag that we have released the touch capabilities.
     */
    void stopDragging() {
        dragging = false;
    }

    /**
     * Width is three thumb widths, capped by the parent. Height is 200 px when unconstrained,
     * otherwise the full offered size for both EXACTLY and AT_MOST.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We capture as much space as the system allows within our styles.
        int width = normalThumb.getWidth() * 3;
        int height;

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, widthSize);
        }

        height = 200;
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode != View.MeasureSpec.UNSPECIFIED) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Created on the first draw, once the view has a size.
        if (null == rect) {
            // The bar is centred at 30% of the width and is padding * 0.6 wide. For example, width
            // 120 and thumb width 40 give padding 6, left 34.2 and right 37.8.
            rect = new RectF((getWidth() - padding) * .3f, thumbTopOffset, (getWidth() + padding) * .3f,
                    getHeight() - thumbTopOffset);
        }

        // Draw the selection rectangle down the middle.
        paint.setColor(HIGHLIGHT_COLOR);
        paint.setStrokeWidth(0.0f);
        // Max sits higher on screen, so it gives the top edge and min gives the bottom edge.
        canvas.drawRect(rect.left, normalizedToScreenY(normalizedMax), rect.right,
                normalizedToScreenY(normalizedMin), paint);

        // Draw the thumbs.
        float minYPos = normalizedToScreenY(normalizedMin);
        float maxYPos = normalizedToScreenY(normalizedMax);
        drawThumb(minYPos, Bound.MIN.equals(pressedThumbType), canvas);
        drawThumb(maxYPos, Bound.MAX.equals(pressedThumbType), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Only normalized positions are saved. They map back to values through the bounds of the
        // restoring instance.
        bundle.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        bundle.putDouble(KEY_MIN, normalizedMin);
        bundle.putDouble(KEY_MAX, normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcelable) {
        // Expects the Bundle built by onSaveInstanceState. The values are assigned directly,
        // bypassing the setters' clamping.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
        normalizedMin = bundle.getDouble(KEY_MIN);
        normalizedMax = bundle.getDouble(KEY_MAX);
        // The listener gets the restored range, so what uses it matches the thumbs again.
        if (listener != null) {
            listener.onResult(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified y-coordinate.
     *
     * @param screenYPos The y-coordinate screen position of the thumb.
     * @param pressed    Is the thumb currently in "pressed" state?
     */
    private void drawThumb(float screenYPos, boolean pressed, Canvas canvas) {
        // x sits at 30% of the width, on the selection bar's centre line.
        canvas.drawBitmap(pressed ? pressedThumb : normalThumb, .3f * getWidth() - halfThumbWidth,
                screenYPos - halfThumbHeight, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given y-coordinate.
     *
     * @param touchy The y-coordinate of a touch event
     * @return The pressed thumb type or null if none has been touched
     */
    private Bound getPressedThumb(float touchy) {
        Bound result = null;
        boolean minThumbPressed = isInThumbRange(touchy, normalizedMin);
        boolean maxThumbPressed = isInThumbRange(touchy, normalizedMax);

        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this
            // avoids "stalling" the thumbs in a corner, not being able to drag them apart anymore.
            result = (touchy / getHeight()) > 0.5f ? Bound.MAX : Bound.MIN;
        }
        else if (minThumbPressed) {
            result = Bound.MIN;
        }
        else if (maxThumbPressed) {
            result = Bound.MAX;
        }
        return result;
    }

    /**
     * Decides if given y-coordinate in screen space needs to be interpreted as "within" the normalized thumb y-coordinate.
     *
     * @param touchy  The y-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized y-coordinate of the thumb to check.
     * @return true if y-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchy, double normalizedThumbValue) {
        // A touch counts as on a thumb within a full thumb height either side of its centre, so
        // the hit zone is twice the bitmap height.
        return Math.abs(touchy - normalizedToScreenY(normalizedThumbValue)) <= thumbHeight;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated
     * when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // With max 0.6, setting 0.8 gives 0.6 and setting -0.2 gives 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated
     * when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // With min 0.4, setting 0.1 gives 0.4 and setting 1.5 gives 1.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     *
     * @param normalizedValue
     * @return
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalizedValue) {
        // For example, range 10..50 and normalized 0.25 give 20. The value is then converted to
        // the number type of absoluteMin.
        final double v = absoluteMinDouble + normalizedValue * (absoluteMaxDouble - absoluteMinDouble);
        return (T) numberType.fromDouble(v);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0d != absoluteMaxDouble - absoluteMinDouble) {
            // For example, range 10..50 and value 20 give 0.25. Values outside the range give
            // results outside 0..1, which the setters then clamp.
            return (value.doubleValue() - absoluteMinDouble) / (absoluteMaxDouble - absoluteMinDouble);
        }
        else {
            return 0d;
        }
    }

    /**
     * Converts a normalized value into screen y-coordinate space, flipping the value.
     *
     * @param normalizedY The normalized y-value to convert.
     * @return The converted y-value in screen space.
     */
    private float normalizedToScreenY(double normalizedY) {
        int h = getHeight();
        // Flipped so that 0 is at the bottom. With height 500 and thumbTopOffset 20, 0 maps to
        // 480, 1 to 20 and 0.5 to 250.
        return (float) (h - (thumbTopOffset + normalizedY * (h - 2.0f * thumbTopOffset)));
    }

    /**
     * Converts screen space y-coordinates into normalized values, flipping the result.
     *
     * @param screenY The y-coordinate in screen space to convert.
     * @return The converted normalized value.
     */
    private double screenYToNormalized(float screenY) {
        double result = 0d;
        int h = getHeight();

        // A view shorter than thumbTopOffset always gives 0.
        if (!(h < thumbTopOffset)) {
            // Account for thumb graphic overflow scenario
            if (screenY + thumbTopOffset > h) {
                screenY = h - thumbTopOffset;
            }
            // Inverse of normalizedToScreenY. With height 500 and offset 20, y 250 gives 230 / 460
            // = 0.5, and the result is clamped to 0..1.
            result = Math.min(1d, Math.max(0d, Math.abs(h - (screenY + thumbTopOffset)) / (h - 2.0f * thumbTopOffset)));
        }

        return result;
    }
}
