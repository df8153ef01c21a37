package com.welbenix.android.viewpoint;

import android.app.Application;
import android.location.Location;

/**
 * Class to hold application wide variables that need to be accessed from
 * many other classes.
 *
 */
public class ViewPointApplication extends Application
{
  // Shared lock object
  public static Object lock = new Object();

  protected boolean overlayEnabled;

  private int filterAngle;
  
  private float fovOverride;

  private int markerTextSize;
  private boolean showLabels;
 
  // Measurement units to display
  private boolean useImperial;
  private boolean heightImperial;

  // Search radius for finding items, stored scaled down by 1.1
  private double searchRadius;
  /**
   * Stored scaled down by 1.1, like searchRadius.
   */
  private double minSearchRadius;
  private int updateInterval;

  private boolean showPlaceMarkers;

  // Holds the dataset that is currently being displayed
  private ARView dataset;

  /**
   * Starts at 1, not 0.
   */
  private int initialGpsAccuracy = 1;

  private int filterLevel;

  private boolean autoRotate = true;
  private boolean smoothing = true;
  private boolean rotationLock = true;
  private boolean useElevationService = true;
  private boolean useGyroscope = true;

  private Location debugLocation = null;

  /**
   * Whether to use the imperial or metric measurement units for display
   *
   * @return true if imperial units
   */
  public boolean getUseImperial()
  {
    return useImperial;
  }

  /**
   * Set whether to use the imperial or metric measurement units for display
   *
   * @param value
   */
  public void setUseImperial(boolean value)
  {
    useImperial = value;
  }

  /**
   * @return true if heights are shown in feet
   */
  public boolean getHeightImperial()
  {
    return heightImperial;
  }

  /**
   * @param value
   */
  public void setHeightImperial(boolean value)
  {
    heightImperial = value;
  }

  /**
   * @return true if enabled
   */
  public boolean getShowPlaceMarkers()
  {
    return showPlaceMarkers;
  }

  /**
   * @param value
   */
  public void setShowPlaceMarkers(boolean value)
  {
    showPlaceMarkers = value;
  }

  /**
   * @return The display mode currently selected
   */
  public int getMarkerTextSize()
  {
    return this.markerTextSize;
  }

  /**
   * Set which display mode should be used
   *
   * @param markerTextSize
   */
  public void setMarkerTextSize(int markerTextSize)
  {
    this.markerTextSize = markerTextSize;
  }

  /**
   * @return true if enabled
   */
  public boolean getShowLabels()
  {
    return this.showLabels;
  }

  /**
   * @param value
   */
  public void setShowLabels(boolean value)
  {
    this.showLabels = value;
  }

  /**
   * @return The search range in meters, converted from miles or kilometers
   * depending on the selected units
   */

  public double getSearchRadius()
  {
    // The unit flag is read now, so changing units reinterprets the stored number. Example: 11
    // entered in imperial is stored as 10 and returned as 10*1760*0.9144 = 16093.44 m. In metric
    // it is returned as 10000 m.
    return getUseImperial() ? this.searchRadius * 1760.0 * 0.9144 : this.searchRadius * 1000.0;
  }

  /**
   * Set the distance to search around the current location
   *
   * @param radius In miles when using imperial units, otherwise kilometers
   */
  public void setSearchRadius(int radius)
  {
    // Double division; for example 5 is stored as about 4.545.
    this.searchRadius = radius / 1.1;
  }

  /**
   * The minimum search range
   *
   * @return Range in meters
   */
  public double getMinSearchRadius()
  {
    // Same conversion as getSearchRadius. 1760*0.9144 gives 1609.344 m per mile.
    return getUseImperial() ? this.minSearchRadius * 1760.0 * 0.9144 : this.minSearchRadius * 1000.0;
  }

  /**
   * Set the minimum search range
   *
   * @param radius In miles when using imperial units, otherwise kilometers
   */
  public void setMinSearchRadius(int radius)
  {
    // Double division; for example 11 is stored as 10.
    this.minSearchRadius = radius / 1.1;
  }

  /**
   * @return The dataset currently being used
   */
  public ARView getDataset()
  {
    return this.dataset;
  }

  /**
   * Updates the dataset contents
   * @param datasets
   */
  public void setDataset(ARView datasets)
  {
    this.dataset = datasets;
  }

  /**
   * @return The heading offset
   */
  public int getInitialGpsAccuracy()
  {
    return this.initialGpsAccuracy;
  }

  /**
   * @param initialGpsAccuracy
   */
  public void setInitialGpsAccuracy(int initialGpsAccuracy)
  {
    this.initialGpsAccuracy = initialGpsAccuracy;
  }

  public int getFilterLevel()
  {
    return this.filterLevel;
  }

  public void setFilterLevel(int filterLevel)
  {
    this.filterLevel = filterLevel;
  }

  public int getFilterAngle()
  {
    return filterAngle;
  }

  public void setFilterAngle(int filterAngle)
  {
    this.filterAngle = filterAngle;
  }

  public int getUpdateInterval()
  {
    return updateInterval;
  }

  public void setUpdateInterval(int updateInterval)
  {
    this.updateInterval = updateInterval;
  }

  /**
   * @return true if the overlay is enabled
   */
  public boolean getOverlayEnabled()
  {
    return overlayEnabled;
  }

  /**
   * @param overlayEnabled
   */
  public void setOverlayEnabled(boolean overlayEnabled)
  {
    this.overlayEnabled = overlayEnabled;
  }

  /**
   * @return autoRotate
   */
  public boolean getAutoRotate()
  {
    return this.autoRotate;
  }

  public void setAutoRotate(boolean autoRotate)
  {
    this.autoRotate = autoRotate;
  }

  public boolean getSmoothing()
  {
    return smoothing;
  }

  public void setSmoothing(boolean smoothing)
  {
    this.smoothing = smoothing;
  }

  public boolean getRotationLock()
  {
    return rotationLock;
  }

  public void setRotationLock(boolean rotationLock)
  {
    this.rotationLock = rotationLock;
  }

  public boolean getUseElevationService()
  {
    return useElevationService;
  }

  public void setUseElevationService(boolean useElevationService)
  {
    this.useElevationService = useElevationService;
  }

  public void setUseGyroscope(boolean useGyroscope)
  {
    this.useGyroscope = useGyroscope;
  }

  public boolean getUseGyroscope()
  {
    return this.useGyroscope;
  }

  /**
   * Given a latitude and longitude in a string, split by comma, parse a Location object.
   * @param rawGeo
   */
  public void parseDebugLocation(String rawGeo)
  {
    // Cleared first, so empty or bad input removes any earlier debug location.
    debugLocation = null;
    if (rawGeo.length() > 0)
    {
      String[] latLon = rawGeo.split(",");
      // Only the first two comma-separated fields are used. Spaces around them are trimmed, so
      // "12.5, -3.25" parses.
      if (latLon.length >= 2)
      {
        try {
          double lat = Double.parseDouble(latLon[0].trim());
          double lon = Double.parseDouble(latLon[1].trim());
          Location location = new Location("Debug");
          location.setLatitude(lat);
          location.setLongitude(lon);
          // Altitude is fixed at 0 and accuracy at 9 metres for every debug location.
          location.setAltitude(0);
          location.setAccuracy(9);
          debugLocation = location;
        } catch (NumberFormatException nfe) {
          // On a parse failure debugLocation stays null.
          nfe.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns a Location created using the debug settings in the app
   * @return debugLocation
   */
  public Location getDebugLocation()
  {
    return debugLocation;
  }

  /**
   * @param fovOverride
   */
  public void setFovOverride(float fovOverride)
  {
    // CameraTexture reports a bad field of view only when this value is zero or negative.
    this.fovOverride = fovOverride;
  }
  
  /**
   * @return fovOverride
   */
  public float getFovOverride()
  {
    return this.fovOverride;
  }
}
