package com.welbenix.android.viewpoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.location.Location;
import android.view.View;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Displays place marker overlay using canvas drawing operations.
 */
public class PlaceMarkerView extends View {
    public static final long serialVersionUID = -994477306783518366L;

    /** The format of a degree marker. */
    private static DecimalFormat degreeFormat = new DecimalFormat("##0\u00B0",
            new DecimalFormatSymbols(Locale.US));

    /** The refresh interval. */
    public static long refreshInterval = 4;

    /** Distance label. */
    private static String distanceLabel;

    /** Height label. */
    private static String heightLabel;

    /** The north/south distance. */
    private static float[] northSouthDelta = new float[1];

    /** The altitude delta. */
    private static double altitudeDelta = 0;

    /** The east/west distance. */
    private static float[] eastWestDelta = new float[1];

    /** The zero vector. */
    private static final Vector3 zeroVector = new Vector3(0, 0, 0);

    /** The place type. */
    public volatile PlaceType type = PlaceType.CUSTOM;

    /** The location. */
    private volatile Location location;

    /** The distance result. */
    private final float[] distanceResult = new float[1];

    /** The bearing. */
    private float bearing;

    /** The offset. */
    private final Vector3 offset = new Vector3();

    /** The projected. */
    private final Vector3 projected = new Vector3();

    /** The temp vector. */
    private final Vector3 tempVector = new Vector3();

    /** The screen position. */
    private final Vector3 screenPosition = new Vector3();

    /** The label. */
    private String label = "";

    /** The detail label. */
    private String detailLabel = "";

    /** Whether the place is checked in the place list. */
    private boolean checked;

    /** The activity. */
    private Activity activity;

    /** The fill color. */
    private int fillColor = Color.GRAY;

    /** The distance. */
    public volatile float distance;

    /** The line height. */
    private int lineHeight;

    /** The app. */
    private ViewPointApplication app;

    /** The restore focus flag. */
    public boolean restoreFocus;

    /** The label renderer. */
    private TextLayout labelRenderer;

    /** The padding. */
    private int padding;

    /** The horizontal padding. */
    private int horizontalPadding;

    /** The corner radius. */
    private int cornerRadius;

    /** The text paint. */
    private Paint textPaint;

    /** The text size. */
    private int textSize;

    /**
     * Instantiates a new place marker view.
     * 
     * @param context
     *            the context
     */
    public PlaceMarkerView(Context context) {
        // A marker built only with this constructor has a null location, so shouldShow always
        // returns false for it.
        super(context);
    }

    /**
     * Instantiates a new place marker view.
     * 
     * @param context
     *            the context
     * @param location
     *            the location
     * @param typeName
     *            the place type name
     */
    public PlaceMarkerView(Context context, Location location, String typeName) {
        this(context);
        // These labels are loaded once from the first context and shared by every marker.
        if (distanceLabel == null) {
            distanceLabel = context.getString(R.string.distance);
        }
        if (heightLabel == null) {
            heightLabel = context.getString(R.string.height);
        }
        this.location = location;
        // The type name must be a PlaceType constant name in any letter case, or valueOf throws
        // IllegalArgumentException. The US locale keeps upper-casing stable on devices with other
        // default locales.
        this.type = PlaceType.valueOf(typeName.toUpperCase(Locale.US));
        // The context must be an Activity whose application is a ViewPointApplication, otherwise
        // this throws ClassCastException.
        activity = (Activity) context;
        app = (ViewPointApplication) activity.getApplication();
        // CITY, TOWN, VILLAGE and HAMLET have no case here and keep the gray fill.
        switch (type) {
        case PEAK:
            fillColor = getResources().getColor(R.color.marker_green);
            break;
        case CASTLE:
            fillColor = getResources().getColor(R.color.marker_black);
            break;
        case RUINS:
            fillColor = getResources().getColor(R.color.marker_brown);
            break;
        case MONUMENT:
            fillColor = getResources().getColor(R.color.marker_blue);
            break;
        case CUSTOM:
            fillColor = getResources().getColor(R.color.marker_red);
            break;
        }
    }

    /**
     * Checks if the place is checked in the place list.
     * 
     * @return true, if it is checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets whether the place is checked in the place list.
     * 
     * @param checked
     *            the new checked state
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Instantiates a new place marker view.
     * 
     * @param context
     *            the context
     * @param location
     *            the location
     * @param type
     *            the type
     */
    public PlaceMarkerView(Context context, Location location, PlaceType type) {
        // This relies on the type's string form being its constant name, so it survives valueOf.
        this(context, location, "" + type);
    }

    /**
     * Instantiates a new place marker view.
     * 
     * @param context
     *            the context
     * @param me
     *            the current location
     * @param location
     *            the location
     * @param type
     *            the type
     */
    public PlaceMarkerView(Context context, Location me, Location location, PlaceType type) {
        this(context, me, location, "" + type);
    }

    /**
     * Instantiates a new place marker view.
     * 
     * @param context
     *            the context
     * @param me
     *            the current location
     * @param location
     *            the location
     * @param typeName
     *            the place type name
     */
    public PlaceMarkerView(Context context, Location me, Location location, String typeName) {
        this(context, location, typeName);
        if (me != null) {
            // bearingTo returns -180 to 180, and this maps it to 0 to 360. For example, -90
            // becomes 270.
            bearing = (me.bearingTo(this.location) + 360f) % 360f;
            distance = me.distanceTo(this.location);
            // An altitude of exactly 0 is treated as unknown and takes the viewer's altitude,
            // which makes the height difference 0.
            if (this.location.getAltitude() == 0d) {
                this.location.setAltitude(me.getAltitude());
            }
        }
        // When me is null, distance stays 0 and the labels show a zero distance.
        updateLabels();
    }

    /**
     * Update from location.
     * 
     * @param me
     *            the current location
     */
    public void updateFromLocation(Location me) {
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), me.getLatitude(), me.getLongitude(),
                distanceResult);
        bearing = (me.bearingTo(this.location) + 360f) % 360f;
        if (this.location.getAltitude() == 0d) {
            this.location.setAltitude(me.getAltitude());
        }
        // Once the sensor is ready, distance is left as it was and the labels are not rebuilt,
        // even though bearing and distanceResult are refreshed.
        if (!ViewPoint.sensorReady) {
            distance = distanceResult[0];
            updateLabels();
        }
    }

    /** Used to update labels when distance changes. See <code>updateFromLocation</code>. */
    public void updateLabels() {
        StringBuffer label = new StringBuffer(100);
        label.append(distanceLabel).append(ViewPointHelper.formatDistance(distance, true));

        // Only peaks get a second line with the height.
        if (type == PlaceType.PEAK) {
            label.append('\n').append(heightLabel)
                    .append(ViewPointHelper.formatAltitude(location.getAltitude(), true));
        }
        this.label = label.toString();

        StringBuffer detailLabel = new StringBuffer(50);
        // The result is "name (distance)", or "name (distance/altitude)" for peaks. The name is
        // whatever the location's provider field holds.
        detailLabel.append(getProviderName()).append(" (").append(ViewPointHelper.formatDistance(distance, false));
        if (type == PlaceType.PEAK) {
            detailLabel.append('/').append(ViewPointHelper.formatAltitude(location.getAltitude(), false));
        }
        this.detailLabel = detailLabel.append(')').toString();
    }

    /**
     * Compute offset from me location.
     * 
     * @param me
     *            the current location
     */
    public void computeOffset(Location me) {
        // This writes shared static scratch arrays, so every marker must compute offsets on the
        // same thread.
        computeOffsetInto(me, offset);
    }

    /**
     * Compute offset into a vector
     * 
     * @param me
     *            the current location
     */
    private void computeOffsetInto(Location me, Vector3 intoOffset) {
        // Find North/South distance between me and location
        Location.distanceBetween(me.getLatitude(), me.getLongitude(), location.getLatitude(), me.getLongitude(),
                northSouthDelta);
        // Find East/West distance between me and location
        Location.distanceBetween(me.getLatitude(), me.getLongitude(), me.getLatitude(), location.getLongitude(),
                eastWestDelta);
        // Find Altitude delta between me and location
        altitudeDelta = location.getAltitude() - me.getAltitude();
        
        // Negate when the place lies to the north
        if (me.getLatitude() < location.getLatitude()) {
            // distanceBetween only returns non-negative distances, so the sign is applied here. Z
            // grows southward, so a place to the north gets a negative Z.
            northSouthDelta[0] *= -1f;
        }

        // Negate when going west
        if (me.getLongitude() > location.getLongitude()) {
            // X grows eastward, so a place to the west gets a negative X. The resulting offset is
            // (east, up, south).
            eastWestDelta[0] *= -1f;
        }

        // Update the offset to this place
        intoOffset.set(eastWestDelta[0], (float) altitudeDelta, northSouthDelta[0]);
    }

    /**
     * Inverts offset Vector by turning it into a Location.
     * 
     * @param me
     *            the current location
     * @param offset
     *            the offset from the current location
     * @return the location at the offset
     */
    public static Location offsetLocation(Location me, Vector3 offset) {
        Location dest = new Location("");
        double offX = offset.getX();
        double offY = offset.getY();
        double offZ = offset.getZ();
        // Z points south, so a positive Z lowers the latitude.
        double distanceLat = ViewPointHelper.degreesOfLatitude(me.getLatitude(), offZ);
        double latitude = me.getLatitude() - distanceLat;

        // X points east, so a positive X raises the longitude.
        double distanceLong = ViewPointHelper.degreesOfLongitude(me.getLatitude(), offX);
        double longitude = me.getLongitude() + distanceLong;
        // This wraps the longitude back into -180 to 180. For example, 179.5 + 1.0 = 180.5 becomes
        // -179.5.
        if (longitude < -180d) {
            longitude += 360d;
        } else if (longitude > 180d) {
            longitude -= 360d;
        }
        // Y is the height difference from me, so my altitude is added back.
        double altitude = me.getAltitude() + offY;
        dest.setLatitude(latitude);
        dest.setLongitude(longitude);
        dest.setAltitude(altitude);
        return dest;
    }

    /**
     * Gets the geo point.
     * 
     * @return the geo point
     */
    public GeoPoint getGeoPoint() {
        // GeoPoint takes microdegrees, and the cast truncates toward zero. For example, 51.5074
        // becomes 51507400.
        int lat = (int) (location.getLatitude() * 1e6);
        int lng = (int) (location.getLongitude() * 1e6);
        return new GeoPoint(lat, lng);
    }

    /**
     * Gets the provider name.
     * 
     * @return the provider name
     */
    public String getProviderName() {
        return location.getProvider();
    }

    /**
     * Gets the label.
     * 
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /** Gets the name of the place. */
    public String getName() {
        return getProviderName();
    }

    /** Returns detail label. */
    public String getDetailLabel() {
        return detailLabel;
    }

    /**
     * Describe.
     * 
     * @return the string
     */
    public String describe() {
        StringBuffer desc = new StringBuffer(100);
        desc.append('(').append(ViewPointHelper.formatDistance(distance, true)).append(" @ ")
                .append(degreeFormat.format((bearing + ARView.declination + 360) % 360)).append(')');
        return desc.toString();
    }

    /**
     * Gets the bearing.
     * 
     * @return the bearing
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * Checks if is out of range.
     * 
     * @return true, if is out of range
     */
    public boolean isOutOfRange() {
        // Both bounds are percentages of horizonDistance. With a 10 percent lower bound and 1000
        // meters, places nearer than 100 m are hidden.
        return distance < ARView.minDistancePercent / 100f * ARView.horizonDistance
                || distance > ARView.maxDistancePercent / 100f * ARView.horizonDistance;
    }

    /**
     * Checks whether the marker should be shown.
     * 
     * @param force
     *            true to skip the field of view check
     * @return true, if the marker should be shown
     */
    public boolean shouldShow(boolean force) {
        if (location == null) {
            return false;
        }
        // While showCheckedOnly is set, only checked markers are shown.
        if (ARView.showCheckedOnly && !isChecked()) {
            return false;
        }
        // Place types from PEAK to CUSTOM also need the overlay enabled. Settlement types only
        // need their bit in selectedIndex.
        switch (type) {
        case PEAK:
            if (!app.overlayEnabled || (ARView.selectedIndex & ARView.PEAK_MASK) == 0) {
                return false;
            }
            break;
        case CASTLE:
            if (!app.overlayEnabled || (ARView.selectedIndex & ARView.CASTLE_MASK) == 0) {
                return false;
            }
            break;
        case RUINS:
            if (!app.overlayEnabled || (ARView.selectedIndex & ARView.RUINS_MASK) == 0) {
                return false;
            }
            break;
        case MONUMENT:
            if (!app.overlayEnabled || (ARView.selectedIndex & ARView.MONUMENT_MASK) == 0) {
                return false;
            }
            break;
        case CUSTOM:
            if (!app.overlayEnabled || (ARView.selectedIndex & ARView.CUSTOM_MASK) == 0) {
                return false;
            }
            break;
        case CITY:
            if ((ARView.selectedIndex & ARView.CITY_MASK) == 0) {
                return false;
            }
            break;
        case TOWN:
            if ((ARView.selectedIndex & ARView.TOWN_MASK) == 0) {
                return false;
            }
            break;
        case VILLAGE:
            if ((ARView.selectedIndex & ARView.VILLAGE_MASK) == 0) {
                return false;
            }
            break;
        case HAMLET:
            if ((ARView.selectedIndex & ARView.HAMLET_MASK) == 0) {
                return false;
            }
            break;
        }

        // Hide places outside the bearing window of the filter
        if (ARView.filtering && ARView.targetBearing > -1) {
            // Start of the filter window
            double from = (ARView.targetBearing - ARView.filterAngle / 2f + 360f) % 360f;
            // End of the filter window
            double to = (ARView.targetBearing + ARView.filterAngle / 2f) % 360f;
            // A difference over 180 means the window crosses 0 degrees. With a target of 10 and a
            // threshold of 40, from is 350 and to is 30, so only bearings from 350 through 30
            // pass. Otherwise a bearing must lie between from and to.
            double diff = from - to;
            if (diff > 180) {
                // Wraparound case
                if (bearing > to && bearing < from) {
                    return false;
                }
            } else {
                if (bearing > to || bearing < from) {
                    return false;
                }
            }
        }

        if (!force) {
            // Assume horizontal FOV to determine how many degrees of bearing
            // we can (roughly) see in the viewport.
            //
            double fov = ARView.horizontalFovDegrees / 2;
            // Add a 5 degree margin on each side
            fov += 5;
            // Start of the visible window
            double from = (ARView.compassBearing - fov + 360f) % 360f;
            // End of the visible window
            double to = (ARView.compassBearing + fov) % 360f;
            // Here the same wraparound test is applied to the screen's field of view. With a 60
            // degree field of view the half-width is 30 plus 5; a compass bearing of 20 then gives
            // a window from 345 to 55.
            double diff = from - to;
            if (diff > 180) {
                // Wraparound case
                if (bearing > to && bearing < from) {
                    return false;
                }
            } else {
                if (bearing > to || bearing < from) {
                    return false;
                }
            }
        }

        // The distance range is checked after the cheaper bearing tests.
        if (isOutOfRange()) {
            return false;
        }
        return true;
    }

    /**
     * Projects the offset onto the screen.
     * 
     * @param rotationMatrix
     *            the rotation matrix
     * @param projection
     *            the projection
     * @param offsetX
     *            the horizontal screen offset
     * @param offsetY
     *            the vertical screen offset
     */
    public void project(Matrix3 rotationMatrix, ViewProjection projection, float offsetX, float offsetY) {
        // Transform the zero Vector by the current rotational state
        // of the device
        tempVector.set(zeroVector);
        // Starting from zero makes tempVector equal the offset. It must be rotated into device
        // space before it is projected.
        tempVector.add(offset);
        tempVector.multiply(rotationMatrix);

        // Transform the point for the projection/camera
        projection.project(tempVector, projected, offsetX, offsetY);

        // Set the screen position
        screenPosition.set(projected);
    }

    /**
     * Draws the marker label at its projected screen position.
     * 
     * @param canvas
     *            the canvas
     */
    @Override
    public void draw(Canvas canvas) {
        if (shouldShow(false)) {

            float x = screenPosition.getX();
            float y = screenPosition.getY();
            float z = screenPosition.getZ();
            // Only points with negative Z after projection are in front of the viewer. The -1
            // allows one pixel of slack at the left and top edges.
            if (!(x >= -1f && x <= canvas.getWidth() && y >= -1f && y <= canvas.getHeight() && z < 0f)) {
                // Off screen or behind the viewer
                return;
            }
            // Save the current canvas state
            canvas.save();
            
            // Rotate our perspective so that the top of the screen
            // is facing the horizon
            canvas.rotate((float) -ARView.deviceRoll, x, y);
            // A width and height of 0 make drawLabel size the box from the text. The box's top
            // edge is at y, centered on x.
            drawLabel(canvas, (int) x, (int) y, 0, 0, getDetailLabel());

            // Restore the old canvas
            canvas.restore();
        }
    }

    /**
     * Draws the label.
     * 
     * @param canvas
     *            the canvas
     * @param x
     *            the x
     * @param y
     *            the y
     * @param width
     *            the width
     * @param height
     *            the height
     * @param text
     *            the text
     */
    private void drawLabel(Canvas canvas, int x, int y, int width, int height, String text) {
        // The display mode doubles as the text size, so a change rebuilds the paint, the paddings
        // and the renderer.
        if (app.getMarkerTextSize() != textSize) {
            labelRenderer = null;
        }
        if (labelRenderer == null) {
            textSize = app.getMarkerTextSize();
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            // For example, a text size of 16 at density 2 gives padding 8, horizontal padding 16
            // and corner radius 4.
            padding = (int) (textSize * ViewPointHelper.density / 4f + .5f);
            horizontalPadding = (int) (padding * 2f + .5f);
            cornerRadius = (int) (padding / 2f + .5f);

            FontMetricsInt metrics = textPaint.getFontMetricsInt();
            int defaultLineHeight = metrics.descent - metrics.ascent + metrics.leading;
            // The canvas density can be 0 when unknown, so it is raised to at least 1 to keep the
            // line height from becoming 0.
            lineHeight = (int) ViewPointHelper.dpToPx(defaultLineHeight) * Math.max(1, canvas.getDensity());
            labelRenderer = new TextLayout(textPaint);
        }
        // After the block above, textPaint is always set, so an explicit width of 0 always gets
        // measured here.
        if (width == 0 && textPaint != null) {
            width = (int) (textPaint.measureText(text) + horizontalPadding + .5f);
            height = lineHeight + padding;
        }
        // The half-width is rounded by adding .5 before truncation, so the box is centered on x.
        int left = (int) (x - width / 2f + .5f);
        // The renderer returns the height of the laid-out text, which replaces the requested
        // height. The text width gets 4 pixels of slack.
        height = labelRenderer.layout(text, width - horizontalPadding + 4, height - padding);

        // Fill in the background
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);

        // Gradient from the fill color to black, mirrored beyond its end
        Shader shader = new LinearGradient(left, y, left, (padding + height) * 2 + y, fillColor,
                Color.BLACK, TileMode.MIRROR);
        // The gradient spans twice the box height, so the box shows only its first half. The fill
        // color fades partway toward black.
        fillPaint.setShader(shader);
        fillPaint.setAntiAlias(false);

        // The fill is drawn before the border, on the same rectangle, so the outline stays on top.
        canvas.drawRoundRect(new RectF(left, y, left + width, y + height + padding), cornerRadius, cornerRadius,
                fillPaint);
        // Draw the label border
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setAntiAlias(true);

        canvas.drawRoundRect(new RectF(left, y, left + width, y + height + padding), cornerRadius, cornerRadius,
                strokePaint);
        // The text is inset by the padding horizontally and by the corner radius vertically.
        labelRenderer.draw(canvas, left + padding, y + cornerRadius);
    }

}
