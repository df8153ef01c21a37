/*
 * Runs the main camera screen: a camera preview with an augmented-reality layer of labelled places
 * drawn over it, and a slide-out drawer holding a map that shows the same places as coloured
 * marker overlays. onCreate builds the whole view tree in code, stacking the preview, AR view,
 * compass, zoom and drawer layers into one FrameLayout, and hands this activity to small listener
 * objects that drive the rest. Shared settings live in static fields on ARView and on the
 * application object: loadPreferences fills them at start, onSharedPreferenceChanged keeps them in
 * step, and savePreferences writes the calibration offsets and layer state back on every pause.
 * The premium flag read in initBilling and confirmed by the billing callbacks enables the peak,
 * castle, ruin, monument and custom layers and the snapshot menu item. A snapshot comes either
 * from the map's drawing cache or from the camera's bitmap callback in onBitmapReady, and then
 * goes to a save task.
 */
package com.welbenix.android.viewpoint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;
import com.welbenix.android.viewpoint.billing.AgpsPrefs;
import com.welbenix.android.viewpoint.billing.BillingHelper;
import com.welbenix.android.viewpoint.billing.QueryInventoryListener;
import com.welbenix.android.viewpoint.billing.Purchase;
import com.welbenix.android.viewpoint.billing.PurchaseListener;
import com.readystatesoftware.maps.TapControlledMapView;
import com.slidingmenu.lib.SlidingMenu;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements ViewFactory so the zoom TextSwitcher can build its text views through makeView,
 * MediaScannerConnectionClient so saved snapshots can be handed to the media scanner, and
 * BitmapCallback so camera captures arrive in onBitmapReady; it also listens to its own default
 * shared preferences.
 */
public class ViewPoint extends MapActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
                                                      MediaScannerConnection.MediaScannerConnectionClient,
                                                      ViewSwitcher.ViewFactory,
                                                      BitmapCallback
{
  private static final String TAG = "ViewPoint";
  public static final String APP_VERSION = "57.0";
  public static final String PREMIUM_UPGRADE_SKU = "premium_upgrade";
  /**
   * Request code passed to the billing helper when the premium purchase is launched;
   * onActivityResult offers every result to the helper before its own switch on request codes.
   */
  private static final int REQUEST_UPGRADE = 20000;

  public static int debugLevel;
  /**
   * Message codes sent to uiHandler: MSG_HIDE_ARROWS is queued a minute ahead in onCreate, and
   * MSG_SNAPSHOT_READY is sent only after snapshotBitmap has been set.
   */
  public static final int MSG_HIDE_ARROWS = 9;
  public static final int MSG_SHOW_GPS_DIALOG = 11;
  public static final int MSG_SNAPSHOT_READY = 12;
  public static final int SENSOR_MODE_FLAG = 13;
  private static final int DEFAULT_STATE = 1;
  public static final int TOWN_FLAG = 1;
  public static final int VILLAGE_FLAG = 2;
  public static final int HAMLET_FLAG = 3;
  public static final int PEAK_FLAG = 4;
  public static final int CASTLE_FLAG = 5;
  public static final int RUIN_FLAG = 6;
  public static final int MONUMENT_FLAG = 7;
  public static final int CUSTOM_FLAG = 8;
  public static final int FILTER_STATE_FLAG = 10;
  public static final int MAX_FILTER_ANGLE = 14;
  public static final int MAX_SENSOR_VALUE = 15;

  /**
   * Both formats pin US symbols so the decimal separator is always a dot, whatever the device
   * locale; the zoom format turns 2.5 into "2.50", and the signed format turns 5 into "+5" and -12
   * into "-12".
   */
  private static DecimalFormat ZOOM_FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(java.util.Locale.US));
  private static DecimalFormat SIGNED_DEGREE_FORMAT = new DecimalFormat("+##0;-##0", new DecimalFormatSymbols(java.util.Locale.US));
  
  /**
   * Number of times the activity has been created; loadPreferences reads it and increments it
   * before onCreate tests it, so the value is 1 on the first launch.
   */
  private long runCount;
  /**
   * The upgrade menu item is visible only when this is true and the user is not premium.
   */
  boolean showUpgradeItem;
  /**
   * When true, the compass text shows the signed heading offset in red instead of the bearing.
   */
  boolean showHeadingOffset;
  FrameLayout rootLayout;
  ARView augmentedView;
  
  public static boolean sensorReady;
  private CameraPreviewHost cameraPreview;
  protected boolean isPremium = false;
  private int cameraClickSoundId;

  private SoundPool soundPool;
  SharedPreferences prefs;

  private String pendingScanPath;
  private boolean pitchButtonsVisible;
  /**
   * Holds the ten layer toggles in the order onCreate adds them; updateToggles walks this list and
   * picks each button's behaviour by its view id.
   */
  List toggleButtons;
  public LogReporter logReporter;
  private MediaScannerConnection mediaScanner;
  private MenuItem upgradeMenuItem;
  private MenuItem snapshotMenuItem;

  private ImageView horizontalArrow;
  private ImageView varrow;
  private ImageView searchActiveIcon;
  public static boolean licenseError;
  
  /**
   * Stays true until updateOverlays sees the first location, which then dismisses the splash and
   * centres the map exactly once.
   */
  private boolean awaitingFirstFix = true;
  Handler uiHandler = new ViewPointHandler(this);
  boolean billingReady;
  protected Dialog splashDialog;
  private Animation fadeAnimation;
  /**
   * Preference key under which the premium flag is stored; onCreate fills it through decryptString
   * before initBilling reads it.
   */
  private String premiumPrefKey = "";
  private String youAreHereLabel;
  private String distanceLabel;
  private String heightLabel;
  private ViewPointHelper appHelper;
  private PowerManager.WakeLock wakeLock;
  
  private ImageButton pitchDownButton;
  private ImageButton pitchUpButton;
  private Drawable redMarker;
  PointOverlay redOverlay;
  private MapController mapController;
  private List mapOverlays;
  ToggleButton customToggle;
  private MarkerOverlay2 grayOverlay;
  private MarkerOverlay2 greenOverlay;
  private MarkerOverlay2 blackOverlay;
  private MarkerOverlay2 blueOverlay;
  private MarkerOverlay2 brownOverlay;
  private MarkerOverlay yellowOverlay;
  private HaloOverlay horizonOverlay;
  private TextSwitcher zoomTextSwitcher;
  private TextView compassText;
  int screenWidth;
  int screenHeight;
  private SlidingDrawer slidingDrawer;
  private Drawable greenMarker;
  private Drawable grayMarker;
  private Drawable blackMarker;
  private Drawable blueMarker;
  private Drawable brownMarker;
  private Drawable yellowMarker;

  ImageView snapshotView;
  private ViewPointApplication viewPointApp;
  
  /**
   * These listener objects are built during field initialisation and each is given this activity,
   * so they exist before onCreate runs.
   */
  GestureOverlay gestureOverlay = new GestureOverlay(new LongPressLocationListener(this));
  QueryInventoryListener inventoryListener = new LicenseCheckCallback(this);
  PurchaseListener purchaseResponder = new PurchaseResultListener(this);

  BillingHelper billing;
  LevelListDrawable gpsLevelDrawable;
  AnimationDrawable gpsFlashAnimation;
  ImageView gpsFlashView;
  ImageView gpsLevelView;
  TapControlledMapView mapView;
  Bitmap snapshotBitmap;

  SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

  /* (non-Javadoc)
   * @see com.google.android.maps.MapActivity#isRouteDisplayed()
   */
  @Override
  protected boolean isRouteDisplayed()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.google.android.maps.MapActivity#isLocationDisplayed()
   */
  @Override
  protected boolean isLocationDisplayed()
  {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // show splash only on initial start
    SplashState splashState = (SplashState) getLastNonConfigurationInstance();
    // getLastNonConfigurationInstance returns the SplashState built in
    // onRetainNonConfigurationInstance when the activity is recreated after a configuration
    // change; null means a fresh start, which always shows the splash, while a recreated activity
    // shows it again only if it was showing before.
    if (splashState != null) 
    {
      if (splashState.splashShowing) 
      {
        showSplash();
      }
    } 
    else 
    {
      showSplash();
    }

    // get the app helper
    this.appHelper = ViewPointHelper.getInstance(this);
    
    // no title bar
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // full screen mode
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    // get the log reporter
    this.logReporter = new LogReporter(this);
    
    // set up the premium preference key
    this.premiumPrefKey = decryptString(23679, "\u0289\u0279\u027f\u026c\u0273\u0281\u027f\u027d\u026c");
    
    ViewPointHelper.downloadAgps(false);
    
    // clear the holder value
    AgpsPrefsHolder.value = "";

    // init the map button labels
    this.youAreHereLabel = this.getString(R.string.you_are_here);
    this.distanceLabel = this.getString(R.string.distance);
    this.heightLabel = this.getString(R.string.height);

    // set up the location overlay and AR view objects
    RelativeLayout zcView = (RelativeLayout) getLayoutInflater().inflate(R.layout.zoom_controls, null);
    ZoomControls zoomControls = (ZoomControls) zcView.findViewById(R.id.camera_zoom_controls);

    // Below API 14 the preview is a CameraSurface, from API 14 on a CameraTexture; both are
    // handled only through CameraPreviewHost, so the rest of this class needs no version checks
    // for the preview.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      cameraPreview = new CameraSurface(this, zoomControls, uiHandler);
    } else {
      cameraPreview = new CameraTexture(this, zoomControls, uiHandler);
    }

    augmentedView = new ARView(this, cameraPreview, uiHandler);
    
    // The application object must be fetched before loadPreferences runs, because every setting
    // there is written into it; augmentedView is already built at this point, so the non-null
    // branches in loadPreferences also run.
    viewPointApp = (ViewPointApplication) this.getApplication();
    viewPointApp.setDataset(augmentedView);

    // load preferences from shared preference file
    this.loadPreferences();
    
    // get the screen dimensions
    Display display = getWindowManager().getDefaultDisplay();
    // Screen size in pixels, used to size the full-screen layers and the snapshot view.
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
    
    // the root layout for this activity
    rootLayout = new FrameLayout(getApplicationContext());
    // Children added to a FrameLayout are drawn in the order they are added, so the camera preview
    // lies at the bottom, the AR view on top of it, and the compass, zoom, drawer and arrow layers
    // above both.
    rootLayout.setBackgroundColor(Color.TRANSPARENT);
    // add the camera preview surface to the root view
    rootLayout.addView(cameraPreview.getPreviewView(), screenWidth, screenHeight);
    // add the AR view to the root view
    rootLayout.addView(augmentedView, screenWidth, screenHeight);

    // position the range control slider
    RangeSeekBar rangeSeekBar = new RangeSeekBar(0, 110, this);
    rangeSeekBar.setId(230270);
    rangeSeekBar.setNotifyWhileDragging(true);
    // Because notify-while-dragging is on, SelectionCallback receives range changes continuously
    // as the thumbs move, not only when they are released.
    rangeSeekBar.setOnRangeSeekBarChangeListener(new SelectionCallback(this));
    zcView.addView(rangeSeekBar);
    // The cast works because adding the seek bar to the RelativeLayout gave it RelativeLayout
    // parameters; reading them before the addView call would not.
    RelativeLayout.LayoutParams rsbParams = (RelativeLayout.LayoutParams) rangeSeekBar.getLayoutParams();
    rsbParams.setMargins(5, 5, 5, 5);
    rsbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    rsbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    rangeSeekBar.setLayoutParams(rsbParams);
    
    // add the compass layout
    RelativeLayout compassLayout = (RelativeLayout) getLayoutInflater()
            .inflate(R.layout.compass, null);
    rootLayout.addView(compassLayout);
    // get magnification
    RelativeLayout zdView = (RelativeLayout) getLayoutInflater().inflate(R.layout.zoom_factor, null);
    // add the magnification display to root view
    rootLayout.addView(zdView);

    // add the zoom controls to root view
    rootLayout.addView(zcView);
    
    // add the sliding drawer
    View ad = getLayoutInflater().inflate(R.layout.activity_view_point_v1, null);
    rootLayout.addView(ad, screenWidth, screenHeight);

    // get the slide button height
    int arrowBase = ((ImageButton) ad.findViewById(R.id.slideButton)).getBackground().getIntrinsicHeight();
    // set animation parameters
    fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fader);

    // add the turn vertical arrow
    // use temp var to inflate layout
    View av = getLayoutInflater().inflate(R.layout.arrows, null);
    rootLayout.addView(av, screenWidth, screenHeight);
    // position the vertical arrow
    varrow = (ImageView) av.findViewById(R.id.varrow);
    // The vertical arrow's bottom margin is the drawer handle's intrinsic height plus 18 px,
    // keeping the arrow above the handle; a 48 px handle gives a 66 px margin.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) varrow.getLayoutParams();
    // calculate the vertical offset
    final int voffset = arrowBase + 18;
    // apply margin
    params.setMargins(0, 0, 0, voffset);
    // reset the layout params
    varrow.setLayoutParams(params);
    
    // on-screen touch target
    snapshotView = new ImageView(this);
    // The snapshot view is sized to the whole screen and centred, starts hidden, and sends its
    // touches to a TouchConsumer.
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
    flp.gravity = Gravity.CENTER;
    snapshotView.setLayoutParams(flp);
    snapshotView.setVisibility(View.INVISIBLE);
    snapshotView.setOnTouchListener(new TouchConsumer(this));

    // set root view
    this.setContentView(rootLayout);

    // show arrows during the first runs
    this.horizontalArrow = (ImageView) this.findViewById(R.id.harrow);
    // Since runCount was already incremented, the arrows fade in on the first three launches
    // (counts 1 to 3); the message queued a minute ahead is what stops them on those runs.
    if (runCount < 4) {
      varrow.startAnimation(fadeAnimation);
      this.horizontalArrow.startAnimation(fadeAnimation);
      // queue up the hide message to occur in one minute
      uiHandler.sendEmptyMessageAtTime(MSG_HIDE_ARROWS, SystemClock.uptimeMillis() + 60000);
    }
    else {
      // don't display the arrows
      this.varrow.setVisibility(View.GONE);
      this.horizontalArrow.setVisibility(View.GONE);
    }
    
    // set up the compass text
    this.compassText = (TextView) this.findViewById(R.id.compassText);
    
    // listen for clicks on the compass text
    this.compassText.setClickable(true);
    // The compass text is made clickable so TimedClickListener can react to taps on the bearing
    // readout.
    this.compassText.setOnClickListener(new TimedClickListener(this));
    
    // set up compass offset up/down buttons
    ImageButton down = (ImageButton) this.findViewById(R.id.compassDownButton);
    ImageButton up = (ImageButton) this.findViewById(R.id.compassUpButton);

    // listen for button clicks
    down.setOnClickListener(new RotateBackClickListener(this));
    up.setOnClickListener(new RotateClickListener(this));
    
    // set up the pitch buttons
    this.pitchDownButton = (ImageButton) this.findViewById(R.id.pitchDownButton);
    this.pitchUpButton = (ImageButton) this.findViewById(R.id.pitchUpButton);
    
    // set initial visibility based on preference
    int vis = pitchButtonsVisible ? View.VISIBLE : View.GONE;
    // pitchButtonsVisible comes from loadPreferences, which is why loadPreferences has to run
    // before this point.
    this.pitchUpButton.setVisibility(vis);
    this.pitchDownButton.setVisibility(vis);
    
    // listen for button clicks
    this.pitchDownButton.setOnClickListener(new PitchOffsetIncrementListener(this));
    this.pitchUpButton.setOnClickListener(new PitchOffsetDecrementListener(this));

    // set up the zoom text switcher
    this.zoomTextSwitcher = (TextSwitcher) this.findViewById(R.id.zoomText);
    // The TextSwitcher calls makeView to create its two child views, so the factory has to be set
    // before any setText call reaches the switcher.
    this.zoomTextSwitcher.setFactory(this);
    // set up animations to fade in/out
    Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    this.zoomTextSwitcher.setInAnimation(fadeIn);
    this.zoomTextSwitcher.setOutAnimation(fadeOut);

    // set up sliding menu
    SlidingMenu menu = new SlidingMenu(this);
    // The sliding menu opens from the right and reacts only to swipes starting at the screen edge,
    // so drags on the AR view and map are not taken over.
    menu.setMode(SlidingMenu.RIGHT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    menu.setShadowWidthRes(R.dimen.shadow_width);
    menu.setShadowDrawable(R.drawable.shadow);
    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    menu.setBehindWidthRes(R.dimen.slidingmenu_width);
    menu.setFadeDegree(0.6f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    menu.setMenu(R.layout.sliding_menu);
    menu.setOnOpenedListener(new MenuOpenedListener(this));
    
    // layer toggle buttons  
    LayerToggleListener lcl = new LayerToggleListener(this);

    // set up the toggle button array
   this.toggleButtons = new ArrayList();

   // add all layers toggle
   ToggleButton tb = (ToggleButton) this.findViewById(R.id.toggleAllButton);
   // All ten layer toggles share one LayerToggleListener instance.
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);
   
   // add city layer toggle button
   tb = (ToggleButton) this.findViewById(R.id.toggleCityButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);

   // add town layer toggle button
   tb = (ToggleButton) this.findViewById(R.id.toggleTownButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);

   // add village layer toggle button 
   tb = (ToggleButton) this.findViewById(R.id.toggleVillageButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);

   // add hamlet layer toggle button
   tb = (ToggleButton) this.findViewById(R.id.toggleHamletButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);
   
   // add peak layer toggle button 
   tb = (ToggleButton) this.findViewById(R.id.togglePeakButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);
   
   // add castle layer toggle button
   tb = (ToggleButton) this.findViewById(R.id.toggleCastleButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);

   // add ruin layer toggle button
   tb = (ToggleButton) this.findViewById(R.id.toggleRuinButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);
   
   // add monument layer toggle button 
   tb = (ToggleButton) this.findViewById(R.id.toggleMonumentButton);
   tb.setOnCheckedChangeListener(lcl);
   this.toggleButtons.add(tb);

   // add custom layer toggle button 
   tb = (ToggleButton) this.findViewById(R.id.toggleCustomButton);
   tb.setOnCheckedChangeListener(lcl);
   // The custom-layer toggle is also kept in its own field so it can be reached without searching
   // the list.
   this.customToggle = tb;
   this.toggleButtons.add(tb);
   
   // set up the touchscreen filter button
   tb = (ToggleButton) this.findViewById(R.id.toggleFilterTouchButton);
   // The touch-filter toggle has its own listener and is left out of toggleButtons, so
   // updateToggles never changes it.
   tb.setOnCheckedChangeListener(new TouchFilterToggleListener(this));
   
   // set up map view
   this.mapView = (TapControlledMapView) this.findViewById(R.id.sliding_map_view);
   // The check uses a strict greater-than, so only API 12 and later switch the map view to a
   // software layer.
   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
     this.mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }
   // show zoom buttons 
   this.mapView.setBuiltInZoomControls(true);
   // enable long-tap gesture
   this.mapView.setLongClickable(true);
   this.mapController = this.mapView.getController();
   this.mapOverlays = this.mapView.getOverlays();
   // listen for single taps on the map
   this.mapView.setOnSingleTapListener(new MapTapListener(this));
   
   // set up the gray overlay
   grayMarker = getResources().getDrawable(R.drawable.marker_gray);
   // Each coloured overlay gets its own marker drawable, and all of them have close, disclosure
   // and snap-to-centre turned off; updateOverlays fills gray with places, green with peaks, black
   // with castles, brown with ruins, blue with monuments, red with the user's points and yellow
   // with the current position.
   grayOverlay = new MarkerOverlay2(grayMarker, mapView);
   grayOverlay.setShowClose(false);
   grayOverlay.setShowDisclosure(false);
   grayOverlay.setSnapToCenter(false);

   // set up the green overlay
   greenMarker = getResources().getDrawable(R.drawable.marker_green);
   greenOverlay = new MarkerOverlay2(greenMarker, mapView);
   greenOverlay.setShowClose(false);
   greenOverlay.setShowDisclosure(false);
   greenOverlay.setSnapToCenter(false);
   
   // set up the black overlay
   blackMarker = getResources().getDrawable(R.drawable.marker_black);
   blackOverlay = new MarkerOverlay2(blackMarker, mapView);
   blackOverlay.setShowClose(false);
   blackOverlay.setShowDisclosure(false);
   blackOverlay.setSnapToCenter(false);
   
   // set up the brown overlay
   brownMarker = getResources().getDrawable(R.drawable.marker_brown);
   brownOverlay = new MarkerOverlay2(brownMarker, mapView);
   brownOverlay.setShowClose(false);
   brownOverlay.setShowDisclosure(false);
   brownOverlay.setSnapToCenter(false);
   
   // set up the blue overlay
   blueMarker = getResources().getDrawable(R.drawable.marker_blue);
   blueOverlay = new MarkerOverlay2(blueMarker, mapView);
   blueOverlay.setShowClose(false);
   blueOverlay.setShowDisclosure(false);
   blueOverlay.setSnapToCenter(false);
   
   // set up the point overlay
   redMarker = getResources().getDrawable(R.drawable.marker_red);
   // Unlike the other overlays, the red point overlay is also given the application object.
   redOverlay = new PointOverlay(redMarker, mapView, (ViewPointApplication) this.getApplication());
   redOverlay.setShowClose(false);
   redOverlay.setShowDisclosure(false);
   redOverlay.setSnapToCenter(false);
   
   // set up the yellow overlay
   yellowMarker = getResources().getDrawable(R.drawable.marker_yellow);
   yellowOverlay = new MarkerOverlay(yellowMarker, mapView);
   yellowOverlay.setShowClose(false);
   yellowOverlay.setShowDisclosure(false);
   yellowOverlay.setSnapToCenter(false);
   
   // add the horizon overlay
   horizonOverlay = new HaloOverlay();
   
   // set up the sliding drawer
   this.slidingDrawer = (SlidingDrawer) this.findViewById(R.id.SlidingDrawer);
   // The open and close listeners get the compass layout as well as this activity.
   this.slidingDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this, compassLayout));
   this.slidingDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this, compassLayout));
   this.slidingDrawer.setOnDrawerScrollListener(new DrawerScrollListener(this));
   
   // set up the GPS flash view
   this.searchActiveIcon = (ImageView) this.findViewById(R.id.search_active);
   this.gpsFlashView = (ImageView) this.findViewById(R.id.gps_flash);
   
   // get the animation from the view
   this.gpsFlashAnimation = (AnimationDrawable) this.gpsFlashView.getDrawable();
   
   // older platforms: post the flash animation task to the view
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
     // Before API 14 the flash animation is started through a runnable posted to the view, which
     // runs only after the current setup finishes; from API 14 on, onResume posts a ResumeRunnable
     // to the UI thread instead.
     this.gpsFlashView.post(new FlashAnimationStarter(this));
   }
   
   // set up the GPS level view
   this.gpsLevelView = (ImageView) this.findViewById(R.id.gps_level);
   this.gpsLevelDrawable = (LevelListDrawable) this.gpsLevelView.getDrawable();
   
   // assign a click listener for the options button
   ImageButton optionsButton = (ImageButton) this.findViewById(R.id.action_overflow);
   optionsButton.setOnClickListener(new OptionsMenuClickListener(this));

   // set up sound pool
   soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
   cameraClickSoundId = soundPool.load(this, R.raw.camera_click, 1);
    
   // initialize the IAB module
   this.initBilling();
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy()
  {
    // The sound pool is released and nulled first, then the camera and the AR view are freed and
    // the preference listener registered in loadPreferences is removed, all before
    // super.onDestroy.
    soundPool.release();
    soundPool = null;

    cameraPreview.releaseCamera();
    augmentedView.destroy();
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    
    // The billing helper is disposed only if one was created, and the field is cleared either way.
    if (billing != null) {
      billing.dispose();  
    }
    billing = null;
    
    super.onDestroy();
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause()
  {
    // Releases the wake lock taken in onResume; each resume creates a fresh lock, so each pause
    // releases that one.
    if (wakeLock != null) {
      wakeLock.release();
    }
    
    if (augmentedView != null)
    {
      // AR tracking is paused before savePreferences, so the heading and pitch offsets it writes
      // are taken after tracking has stopped.
      augmentedView.pauseTracking(true);
    }
    
    this.savePreferences();
    super.onPause();
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume()
  {
    // A screen-bright wake lock keeps the display on while the activity is in the foreground; it
    // is paired with the release in onPause.
    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ViewPointWakeLock");
    this.wakeLock.acquire();
    
    // The AR view resumes only while the map drawer is closed; with the drawer open it stays
    // paused.
    if (augmentedView != null && !slidingDrawer.isOpened())
    {
      augmentedView.resume();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // From API 14 on, extra resume work runs as a ResumeRunnable posted to the UI thread.
      runOnUiThread(new ResumeRunnable(this));
    }

    super.onResume();
  }

  /**
   * Clears the running fade animations before hiding the views, so an animation still in progress
   * does not keep drawing the arrows.
   */
  protected void hideArrows() {
    // turn off animation
    varrow.setAnimation(null);
    this.horizontalArrow.setAnimation(null);
    
    // hide arrows
    varrow.setVisibility(View.GONE);
    this.horizontalArrow.setVisibility(View.GONE);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    final MenuInflater inflater = this.getMenuInflater();
    inflater.inflate(R.menu.activity_view_point, menu);

    // Both items are kept so onPrepareOptionsMenu can change their state each time the menu opens
    // without looking them up again.
    upgradeMenuItem = menu.findItem(R.id.menu_upgrade);
    
    this.snapshotMenuItem = menu.findItem(R.id.menu_snapshot);
    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // The upgrade item is enabled only while the network is available and billingReady is false,
    // and it is visible only to non-premium users when showUpgradeItem is set; snapshots need
    // premium.
    upgradeMenuItem.setEnabled(ViewPointHelper.isNetworkAvailable() && !billingReady);
    upgradeMenuItem.setVisible(!isPremium && showUpgradeItem);
    this.snapshotMenuItem.setEnabled(isPremium);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_upgrade:
        this.purchasePremium();
        break;
      case R.id.menu_search: 
        // Request code 1 is the one onActivityResult checks to update the search icon when the
        // marker list closes.
        Intent markerListIntent = new Intent(ViewPoint.this, MarkerListActivity.class);
        startActivityForResult(markerListIntent, 1);
        break;
      case R.id.menu_snapshot:
        this.takeSnapshot();
        break;
      case R.id.menu_settings:
        startActivity(new Intent(this, UserPreferences.class));
        break;
      case R.id.menu_info:
        try
        {
          // get the dialog and show it
          AlertDialog dialog = this.appHelper.createAboutDialog(this);
          // The dialog is shown first and the full-screen flag is added to its window afterwards;
          // getWindow may return null, hence the check.
          dialog.show();
          // keep the dialog in full screen mode
          Window dw = dialog.getWindow();
          if (dw != null) {
        	  dw.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
        }
        catch (PackageManager.NameNotFoundException e)
        {
          // createAboutDialog can throw NameNotFoundException; it is only printed, and the menu
          // item still counts as handled.
          e.printStackTrace();
        }
        break;
      default: 
        return super.onOptionsItemSelected(item);
    }
    return true;
  }
  

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    // pass on the activity result to the helper for handling
    if (this.billing != null && !this.billing.handleActivityResult(requestCode, resultCode, data)) 
    {
      switch (requestCode) 
      {
        // Request code 1 is the marker list started from the search menu item. The search icon
        // shows while any marker is checked.
        case 1:
          if (augmentedView != null)
          {
            boolean pending = false;
            // The scan stops at the first checked marker and skips null entries, so pending is
            // true when at least one marker in the repository is checked.
            for (PlaceMarkerView p : this.augmentedView.markerRepository.sortedPoints)
            {
              if (p != null && p.isChecked())
              {
                pending = true;
                break;
              }
            }
            // The static ARView.showCheckedOnly flag switches the AR view to checked markers only,
            // and the map is redrawn with the same filter.
            ARView.showCheckedOnly = pending;
            this.searchActiveIcon.setVisibility(pending ? View.VISIBLE : View.GONE);
            this.updateOverlays(false);
          }
          break;
        default:
          break;
      } 
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  
  @Override
  public View makeView()
  {
    // Each view the TextSwitcher asks for is a centred 14 sp black TextView, so the two views it
    // swaps between look the same.
    TextView myText = new TextView(this);
    myText.setGravity(Gravity.CENTER);
    myText.setTextSize(14.0f);
    myText.setTextAppearance(this, android.R.attr.textAppearanceMedium);
    myText.setTextColor(Color.BLACK);
    return myText;
  }

  final void showGpsDisabledDialog()
  {
    // The dialog cannot be dismissed with the back key; Cancel simply closes it, and the positive
    // button hands control to LocationSettingsDialogListener.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(R.string.enable_gps);
    dialog.setMessage(R.string.enable_gps_message);
    dialog.setCancelable(false);
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.setPositiveButton(R.string.location_settings, new LocationSettingsDialogListener(this));
    dialog.show();
  }

  /**
   * The method is synchronized and plays the shutter sound before any capture. With the drawer
   * open, the map's drawing cache is copied at once and saved; otherwise the camera preview gets
   * this activity as its callback and the work continues in onBitmapReady.
   */
  private synchronized void takeSnapshot() {
    this.playShutterSound();

    // create snapshot bitmap
    if (slidingDrawer.isOpened()) {
      // Bitmap.createBitmap copies the drawing cache, so the saved snapshot does not depend on the
      // cache being kept.
      mapView.setDrawingCacheEnabled(true);
      Bitmap b = Bitmap.createBitmap(mapView.getDrawingCache());
      this.snapshotBitmap = b;
      uiHandler.sendEmptyMessage(MSG_SNAPSHOT_READY);
      new SaveSnapshotTask(this).execute(b);
    } 
    else {
      this.cameraPreview.setCallback(this);
    }
  }

  /**
   * Scales the captured image to the root view size and draws the AR view on top.
   * @param capture
   */
  private Bitmap createSnapshot(Bitmap capture)
  {
    // The capture is scaled to the root view's size so the AR layer, drawn in screen coordinates,
    // lines up with the image; a 640x480 capture on a 1280x720 screen is stretched to 1280x720.
    Bitmap bitmap = Bitmap.createScaledBitmap(capture, rootLayout.getRootView().getWidth(), rootLayout.getRootView().getHeight(), true);
          
    // get a mutable bmp
    if (!bitmap.isMutable())
    {
      // A Canvas needs a mutable bitmap, so an immutable result is copied with its own config
      // before drawing.
      bitmap = bitmap.copy(bitmap.getConfig(), true);
    }
    
    // create the snapshot bitmap
    if ( bitmap != null ) {
        try {
          Canvas canvas = new Canvas(bitmap);
          if ( augmentedView != null ) { 
            // The AR view draws onto the scaled photo, so the saved image carries the same labels
            // as the screen; an IllegalStateException from drawing is printed and the bitmap is
            // still returned.
            augmentedView.draw(canvas);
          }
        }
        catch (IllegalStateException e) {
          e.printStackTrace();
        }
    }
    return bitmap;
  }

  private void playShutterSound()
  {
    // Plays the preloaded shutter sound once at full volume on both channels, with no loop and
    // normal speed.
    soundPool.play(cameraClickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  }
  
  @Override
  public void onBitmapReady(Bitmap capture)
  {
    // A null capture is ignored. Otherwise the composite is built, the raw capture is recycled,
    // and the result is stored, announced to the UI handler and passed to the save task, in that
    // order.
    if (capture != null) 
    {
      Bitmap bitmap = this.createSnapshot(capture);
      capture.recycle();
      if (bitmap != null){
        this.snapshotBitmap = bitmap;
        uiHandler.sendEmptyMessage(MSG_SNAPSHOT_READY);
        new SaveSnapshotTask(this).execute(bitmap);
      }
    }
  }
  
  private void confirmExit()
  {
    // Confirms before leaving; No just closes the dialog and Yes goes to FinishClickListener.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(R.string.exit_viewpoint);
    dialog.setMessage(R.string.exit_viewpoint_message);
    dialog.setNegativeButton(R.string.no, null);
    dialog.setPositiveButton(R.string.yes, new FinishClickListener(this));
    dialog.show();
  }

  void updateOverlays(boolean force)
  {
    // Rebuilds all map overlays from the current marker data; it returns early unless a location
    // is known and either force is set or the drawer is open.
    GeoPoint here = null;
    
    // center the map on the first location fix
    if (this.awaitingFirstFix && ARView.lastLocation != null)
    {
      this.dismissSplash();
      this.awaitingFirstFix = false;
      here = new GeoPoint((int) (ARView.lastLocation.getLatitude() * 1E6), (int) (ARView.lastLocation.getLongitude() * 1E6));
      this.mapController.setCenter(here);
      mapController.setZoom(computeZoomLevel(300000.0));
      mapView.preLoad();
    }

    // only update overlays when a location is known and the map is shown or an update is forced
    if ( ARView.lastLocation == null || (!force && !slidingDrawer.isOpened()) ) 
      return;

    // convert to GeoPoint
    here = new GeoPoint((int) (ARView.lastLocation.getLatitude() * 1E6), (int) (ARView.lastLocation.getLongitude() * 1E6));
    
    // remove the overlay items
    this.mapOverlays.clear();
    this.grayOverlay.clearItems();
    this.greenOverlay.clearItems();
    this.blackOverlay.clearItems();
    this.brownOverlay.clearItems();
    this.blueOverlay.clearItems();
    this.redOverlay.clearItems();
    this.yellowOverlay.clearItems();
    
    // add the gesture overlay
    this.mapOverlays.add(gestureOverlay);
    
    // repopulate the place marker overlays
    for (PlaceMarkerView p : this.augmentedView.markerRepository.sortedPoints)
    {
      // Only markers passing shouldShow(true) reach the map; the four place types go to the gray
      // overlay only when the place-marker preference is on, and types not listed in the switch
      // are dropped.
      if (p.shouldShow(true))
      {
        // make an overlay item
        OverlayItem item = new OverlayItem(p.getGeoPoint(), p.getProviderName(), p.getLabel());
        switch (p.type)
        {
          case CITY:
          case TOWN:
          case VILLAGE:
          case HAMLET:
            if (viewPointApp.getShowPlaceMarkers()) {
              this.grayOverlay.addItem(p, item);
            }
            break;
          case PEAK:
            this.greenOverlay.addItem(p, item);
            break;
          case CASTLE:
            this.blackOverlay.addItem(p, item);
            break;
          case RUINS:
            this.brownOverlay.addItem(p, item);
            break;
          case MONUMENT:
            this.blueOverlay.addItem(p, item);
            break;
          default:
            break;
        }
      }
    }
    
    // add the markers (points)
    int counter = 0;
    // counter counts every marker, shown or not, so the index handed to the red overlay is the
    // marker's position in ARView.markers.
    for (PlaceMarkerView p : ARView.markers)
    {
      if (p.shouldShow(true))
      {
        // make an overlay item
        OverlayItem item = new OverlayItem(p.getGeoPoint(), p.getProviderName(), p.getLabel());
        this.redOverlay.addItem(p, item, counter);
      }
      counter++;
    }

    // add the horizon overlay
    this.mapOverlays.add(this.horizonOverlay.setLocation(ARView.lastLocation, ARView.minDistancePercent / 100.0F * ARView.horizonDistance, ARView.maxDistancePercent / 100.0F * ARView.horizonDistance));

    // make an overlay item
    final OverlayItem me = new OverlayItem(here, youAreHereLabel, distanceLabel +
        ViewPointHelper.formatDistance(0.0, true) + "\n" + heightLabel +
        ViewPointHelper.formatAltitude(ARView.lastLocation.getAltitude(), true));

    // add the item
    this.yellowOverlay.addItem(me);
    
    // add it to the list
    this.mapOverlays.add(this.yellowOverlay);

    // display the markers and points
    this.grayOverlay.refresh();
    this.mapOverlays.add(this.grayOverlay);
    
    this.blueOverlay.refresh();
    this.mapOverlays.add(this.blueOverlay);

    // display the ruins
    this.brownOverlay.refresh();
    this.mapOverlays.add(this.brownOverlay);

    // display the castles
    this.blackOverlay.refresh();
    this.mapOverlays.add(this.blackOverlay);

    // display the peaks
    this.greenOverlay.refresh();
    this.mapOverlays.add(this.greenOverlay);
    
    // display the point markers
    this.redOverlay.refreshSelection();
    this.mapOverlays.add(this.redOverlay);
    
    // refresh the display
    this.mapView.postInvalidate();
  }

  /**
   * Computes a map zoom level for the given span in meters.
   * @param spanMeters
   */
  private int computeZoomLevel(double spanMeters)
  {
    // length of the equator in meters, divided by 2^Z per level
    // and multiplied by the screen width in pixels
    final double EQ_METERS = 40075004.0;

    // Starts at level 1 with the metres one pixel covers on a 256-pixel world tile, halving that
    // and raising the level until the screen width covers no more than spanMeters. For 300 km on a
    // 480 px screen, 156543 m/px needs eight halvings to reach about 611 m/px (about 293 km
    // across), giving level 9.
    int z = 1;

    Display display = getWindowManager().getDefaultDisplay();
    double screenWidth = display.getWidth();

    // each tile is 256 px wide
    double linear = EQ_METERS / 256.0;
    while (linear * screenWidth > spanMeters)
    {
      linear /= 2.0;
      z++;
    }
    
    // limit to the maximum level
    z = z > 21 ? 21 : z;
    // limit to the minimum level
    z = z < 1 ? 1 : z;
    return z;
  }

  final void updateZoomText()
  {
    // The camera can be null while the preview is not open, and then nothing changes.
    Camera camera = cameraPreview.getCamera();
    if (camera != null && this.zoomTextSwitcher != null)
    {
      Camera.Parameters p = camera.getParameters();
      int zoom = p.getZoom();
      // Zoom ratios are hundredths, with 100 meaning no zoom; a ratio of 250 gives a zoomScale of
      // 2.5, shown as "2.50x", while ratios of 100 or less hide the text. zoomScale is stored on
      // ARView in both cases.
      int scale = p.getZoomRatios().get(zoom);
      ARView.zoomScale = (float) scale / 100;
      if (scale <= 100) 
      {
        this.zoomTextSwitcher.setVisibility(View.INVISIBLE);
      } 
      else 
      {
        this.zoomTextSwitcher.setText(ZOOM_FORMAT.format(ARView.zoomScale) + "x");
        this.zoomTextSwitcher.setVisibility(View.VISIBLE);
      }
    }
  }

  final void updateCompassText()
  {
    // compassText is null until onCreate has looked it up, so early calls do nothing.
    if (this.compassText != null)
    {
      if (showHeadingOffset)
      {
        this.compassText.setTextColor(Color.RED);
        this.compassText.setText(SIGNED_DEGREE_FORMAT.format(ARView.headingOffset) + (char)0xB0);
      } 
      else 
      {
        this.compassText.setTextColor(Color.BLACK);
        // Adding 0.5 before the int cast rounds to the nearest degree, and % 360 folds 359.6
        // (rounded to 360) back to 0. The declination can take the bearing just below 0, so 360
        // is added too: -5 shows as 355. In negative-bearing mode the signed offset is shown in
        // red instead, e.g. "+5°" or "-12°".
        this.compassText.setText(((int)(ARView.trueBearing + 360.5))%360 + "" + (char)0xB0);
      }
    }
  }

  private void loadPreferences()
  {
    // The default shared preferences are kept in a field because savePreferences, initBilling,
    // updateToggles and the change listener all use them later.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    runCount = prefs.getLong("PREF_RUN_COUNT", 0);
    SharedPreferences.Editor e = prefs.edit();

    // if first run, initialize units based on country
    if (runCount == 0 && appHelper.isImperialCountry()) {
      e.putString("PREF_UNITS_DISTANCE", "mi");
      e.putString("PREF_UNITS_HEIGHT", "ft");
    }
    // increment run count
    runCount++;
    AgpsPrefs.saveEditor(e.putLong("PREF_RUN_COUNT", runCount));
    
    // register to get change notifications
    this.prefs.registerOnSharedPreferenceChangeListener(this);

    // Numeric settings are stored as strings and parsed through the helper; both horizon limits
    // default to "0".
    this.viewPointApp.setMinSearchRadius(ViewPointHelper.parseInt(prefs.getString("PREF_FILTER_MIN_HORIZON", "0")));
    this.viewPointApp.setSearchRadius(ViewPointHelper.parseInt(prefs.getString("PREF_FILTER_MAX_HORIZON", "0")));
    this.viewPointApp.setShowPlaceMarkers(prefs.getBoolean("PREF_MAP_DISPLAY_PLACE_MARKERS", true));
    this.viewPointApp.setMarkerTextSize(ViewPointHelper.textSizeFromPref(prefs.getString("PREF_MARKER_FONT_SIZE", this.getString(R.string.medium))));
    this.viewPointApp.setUseImperial(ViewPointHelper.isImperialUnit(prefs.getString("PREF_UNITS_DISTANCE", "km")));
    if ( augmentedView != null ) 
    	augmentedView.refreshAltitude();
    this.viewPointApp.setHeightImperial(ViewPointHelper.isImperialUnit(prefs.getString("PREF_UNITS_HEIGHT", "m")));
    this.viewPointApp.setUpdateInterval(ViewPointHelper.sensorRateFromPref(prefs.getString("PREF_SENSOR_SPEED", this.getString(R.string.medium))));
    // The AR view is paused right after the new update interval is set.
    if ( augmentedView != null ) 
    	augmentedView.pause();
    
    this.viewPointApp.setFilterLevel(ViewPointHelper.filterLevelFromPref(
      prefs.getString("PREF_SENSOR_DAMPING", this.getString(R.string.medium))));
    if (augmentedView != null)
    {
    	augmentedView.setFilterLevel(this.viewPointApp.getFilterLevel());
    }
    
    this.viewPointApp.setInitialGpsAccuracy(ViewPointHelper.parseInt(prefs.getString("PREF_SENSOR_INITIAL_GPS_ACCURACY", "10")));
    if (augmentedView != null)
    {
    	augmentedView.setAccuracyThreshold(this.viewPointApp.getInitialGpsAccuracy());
    }
    
    this.viewPointApp.setUseElevationService(prefs.getBoolean("PREF_SENSOR_USE_ELEVATION_SERVICE", true));
    this.viewPointApp.setUseGyroscope(prefs.getBoolean("PREF_SENSOR_USE_GYROSCOPE", true));
    this.pitchButtonsVisible = prefs.getBoolean("PREF_SENSOR_DISPLAY_PITCH_ADJUSTMENT_BUTTONS", false);
    this.viewPointApp.setFilterAngle(ViewPointHelper.parseInt(
      prefs.getString("PREF_FILTER_TOUCH_ANGLE", "5")));
    // The touch filter angle is copied into the static ARView field that the AR view reads.
    ARView.filterAngle = this.viewPointApp.getFilterAngle();

    // pitch error
    ARView.pitchOffset = prefs.getFloat("PREF_SENSOR_PITCH_ERROR", 0);
    
    // compass error
    if (prefs.getBoolean("PREF_SENSOR_SAVE_COMPASS_ADJUSTMENT", false)) {
      ARView.headingOffset = prefs.getFloat("PREF_SENSOR_COMPASS_ERROR", 0);
    }
    this.viewPointApp.setFovOverride((float) 
      ViewPointHelper.parseDouble(prefs.getString("PREF_SENSOR_CAMERA_HORIZONTAL_FOV", "0"), 0.0));
    
    // load state from preferences
    ARView.selectedIndex = prefs.getInt("PREF_FILTER_STATE", -1);
  }

  private void savePreferences()
  {
    // Writes the current heading and pitch offsets and the layer bitmask on every pause, so a
    // later loadPreferences restores them.
    SharedPreferences.Editor e = prefs.edit();
    
    // compass error
    e.putFloat("PREF_SENSOR_COMPASS_ERROR", (float) ARView.headingOffset);

    // pitch error
    e.putFloat("PREF_SENSOR_PITCH_ERROR", (float) ARView.pitchOffset);
    
    // save state
    e.putInt("PREF_FILTER_STATE", ARView.selectedIndex);
    
    // commit changes
    AgpsPrefs.saveEditor(e);
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // Settings that only change a value return early; both unit changes set recalculateMarkers so
    // marker labels are rebuilt; every other handled key falls through to updateOverlays(false),
    // which redraws only while the drawer is open.
    boolean recalculateMarkers = false;
    
    if ( key.equals("PREF_FILTER_MIN_HORIZON") )
    {
      // Changing either horizon limit also makes the AR view refresh its altitude.
      this.viewPointApp.setMinSearchRadius(ViewPointHelper.parseInt(prefs.getString("PREF_FILTER_MIN_HORIZON", "0")));
      if ( augmentedView != null ) augmentedView.refreshAltitude();
    }
    else if ( key.equals("PREF_FILTER_MAX_HORIZON") )
    {
      this.viewPointApp.setSearchRadius(ViewPointHelper.parseInt(prefs.getString("PREF_FILTER_MAX_HORIZON", "0")));
      if ( augmentedView != null ) augmentedView.refreshAltitude();
    }
    else if ( key.equals("PREF_FILTER_TOUCH_ANGLE") )
    {
      this.viewPointApp.setFilterAngle(ViewPointHelper.parseInt(prefs.getString("PREF_FILTER_TOUCH_ANGLE", "5")));
      ARView.filterAngle = this.viewPointApp.getFilterAngle();
    }
    else if ( key.equals("PREF_MAP_DISPLAY_PLACE_MARKERS") )
    {
      this.viewPointApp.setShowPlaceMarkers(prefs.getBoolean("PREF_MAP_DISPLAY_PLACE_MARKERS", true));
    }
    else if ( key.equals("PREF_UNITS_DISTANCE") )
    {
      this.viewPointApp.setUseImperial(ViewPointHelper.isImperialUnit(prefs.getString("PREF_UNITS_DISTANCE", "km")));
      recalculateMarkers = true;
      if ( augmentedView != null ) augmentedView.refreshAltitude();
    }
    else if ( key.equals("PREF_UNITS_HEIGHT") )
    {
      this.viewPointApp.setHeightImperial(ViewPointHelper.isImperialUnit(prefs.getString("PREF_UNITS_HEIGHT", "m")));
      recalculateMarkers = true;
    }
    else if ( key.equals("PREF_MARKER_FONT_SIZE") )
    {
      this.viewPointApp.setMarkerTextSize(ViewPointHelper.textSizeFromPref(prefs.getString("PREF_MARKER_FONT_SIZE", this.getString(R.string.medium))));
      // Font size, sensor speed, damping, GPS accuracy, elevation service, gyroscope and
      // pitch-button changes all return here without a map refresh.
      return;
    }
    else if ( key.equals("PREF_SENSOR_SPEED") )
    {
      this.viewPointApp.setUpdateInterval(ViewPointHelper.sensorRateFromPref(prefs.getString("PREF_SENSOR_SPEED", this.getString(R.string.medium))));
      return;
    }
    else if ( key.equals("PREF_SENSOR_DAMPING") )
    {
      this.viewPointApp.setFilterLevel(ViewPointHelper.filterLevelFromPref(
        prefs.getString("PREF_SENSOR_DAMPING", this.getString(R.string.medium))));
      if (augmentedView != null)
      {
        augmentedView.setFilterLevel(this.viewPointApp.getFilterLevel());
      }
      return;
    }
    else if ( key.equals("PREF_SENSOR_INITIAL_GPS_ACCURACY") )
    {
      this.viewPointApp.setInitialGpsAccuracy(ViewPointHelper.parseInt(prefs.getString("PREF_SENSOR_INITIAL_GPS_ACCURACY", "10")));
      if (augmentedView != null)
      {
      	augmentedView.setAccuracyThreshold(this.viewPointApp.getInitialGpsAccuracy());
      }
      return;
    }
    else if ( key.equals("PREF_SENSOR_USE_ELEVATION_SERVICE") )
    {
      this.viewPointApp.setUseElevationService(this.prefs.getBoolean("PREF_SENSOR_USE_ELEVATION_SERVICE", true));
      return;
    }
    else if ( key.equals("PREF_SENSOR_USE_GYROSCOPE") )
    {
      this.viewPointApp.setUseGyroscope(this.prefs.getBoolean("PREF_SENSOR_USE_GYROSCOPE", true));
      return;
    }
    else if ( key.equals("PREF_SENSOR_DISPLAY_PITCH_ADJUSTMENT_BUTTONS") ) 
    {
      this.pitchButtonsVisible = this.prefs.getBoolean("PREF_SENSOR_DISPLAY_PITCH_ADJUSTMENT_BUTTONS", false);

      // The pitch buttons may not exist yet, so their visibility changes only once onCreate has
      // found them.
      if (this.pitchUpButton != null) {
        int pitchButtonVisibility = pitchButtonsVisible ? View.VISIBLE : View.GONE;
        pitchUpButton.setVisibility(pitchButtonVisibility);
        pitchDownButton.setVisibility(pitchButtonVisibility);
      }
      return;
    }
    else if ( key.equals("PREF_SENSOR_CAMERA_HORIZONTAL_FOV") ) {
      // The field-of-view override is parsed with a fallback of 0.0 if the text does not parse.
      this.viewPointApp.setFovOverride((float) 
        ViewPointHelper.parseDouble(this.prefs.getString("PREF_SENSOR_CAMERA_HORIZONTAL_FOV", "0.0"), 0.0));
    }

    // update all the markers if flag set
    if (recalculateMarkers)
    {
      this.refreshAllMarkers();
    }
    // refresh map
    this.updateOverlays(false);
  }

  private void refreshAllMarkers()
  {
    // Rebuilds the labels of every repository place and every user point, so a unit change shows
    // up in the text of both.
    for (PlaceMarkerView p : this.augmentedView.markerRepository.sortedPoints)
    {
      p.updateLabels();
    }
    for (PlaceMarkerView p : ARView.markers)
    {
      p.updateLabels();
    }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    // Back first closes an open map drawer; only with the drawer closed does it ask whether to
    // exit.
    if (this.slidingDrawer != null && this.slidingDrawer.isOpened())
    {
      this.slidingDrawer.animateClose();
    }
    else
    {
      this.confirmExit();
    }
  }

  void logError(String text)
  {
    // Logs with a fixed prefix so these errors stand out in the log.
    Log.e(TAG, "**** ViewPoint Error: " + text);
  }

  void showAlert(String title, String message)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(title);
    dialog.setMessage(message);
    // A plain information dialog whose OK button only closes it.
    dialog.setNeutralButton(R.string.ok, null);
    dialog.create().show();
  }

  /**
   * @param title
   * @param message
   */
  void showAlertWithOk(String title, String message)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(title);
    dialog.setMessage(message);
    // Unlike showAlert, pressing OK here runs ExitClickListener.
    dialog.setNeutralButton(R.string.ok, new ExitClickListener(this));
    dialog.create().show();
  }

  void initBilling()
  {
    // check if premium purchased
    this.isPremium = prefs.getBoolean(this.premiumPrefKey, false);
    this.viewPointApp.overlayEnabled = this.isPremium;
    updateToggles(this.isPremium, null);

    // dispose of current instance of the billing module
    if (this.billing != null)
    {
      // Any earlier helper is disposed before a new one is made, so calling initBilling again
      // leaves only one helper live.
      this.billing.dispose();
    }

    // create billing instance
    this.billing = new BillingHelper(this, "YOUR_LICENSE_PUBLIC_KEY");
    // Setup runs asynchronously; BillingSetupListener receives the outcome once it is done.
    this.billing.startSetup(new BillingSetupListener(this));
  }

  public void purchasePremium()
  {
    if (!this.isPremium)
    {
      // The purchase is launched only for non-premium users, with the premium SKU,
      // REQUEST_UPGRADE, the shared purchase listener and the premium preference key.
      this.billing.launchPurchase(ViewPoint.this, PREMIUM_UPGRADE_SKU, REQUEST_UPGRADE, this.purchaseResponder, this.premiumPrefKey);
    }
  }

  /**
   * @param item
   * @return true if a valid purchase exists, false otherwise
   */
  boolean onBillingInitialized(Purchase item)
  {
    // Returns true only when a purchase is present and its response code is 0; a null purchase
    // turns overlays off. The resulting flag and the purchase's SKU, if any, are passed to
    // updateToggles.
    boolean rc = false;
    
    if (item == null)
    {
      this.viewPointApp.overlayEnabled = false;
    }
    else
    {
      rc = this.viewPointApp.overlayEnabled = item.getResponseCode() == 0;
    }
    
    String sku = (item != null ? item.getSku() : null);
    updateToggles(this.viewPointApp.getOverlayEnabled(), sku);
    
    if (ARView.lastError == null)
    {
      ARView.lastError = new GeneralSecurityException();
    }

    return rc;
  }

  void updateToggles(boolean isPremium, String sku)
  {
    // enable/disable premium items and set the toggle states
    for (Object o : this.toggleButtons)
    {
      // Each layer is checked when its mask bit is set in ARView.selectedIndex; the premium-only
      // layers are also enabled or disabled by isPremium and forced unchecked without it; the
      // all-layers toggle and any other id hit the default branch and are left alone.
      boolean checked = false;
      ToggleButton tb = (ToggleButton) o;
      
      switch ( tb.getId() )
      {
        case R.id.toggleCityButton:
          checked = (ARView.selectedIndex & ARView.CITY_MASK) != 0;
          break;
        case R.id.toggleTownButton:
          checked = (ARView.selectedIndex & ARView.TOWN_MASK) != 0;
          break;
        case R.id.toggleVillageButton:
          checked = (ARView.selectedIndex & ARView.VILLAGE_MASK) != 0;
          break;
        case R.id.toggleHamletButton:
          checked = (ARView.selectedIndex & ARView.HAMLET_MASK) != 0;
          break;
        case R.id.togglePeakButton:
          tb.setEnabled(isPremium);
          checked = ((ARView.selectedIndex & ARView.PEAK_MASK) != 0) && isPremium;
          break;
        case R.id.toggleCastleButton:
          tb.setEnabled(isPremium);
          checked = ((ARView.selectedIndex & ARView.CASTLE_MASK) != 0) && isPremium;
          break;
        case R.id.toggleRuinButton:
          tb.setEnabled(isPremium);
          checked = ((ARView.selectedIndex & ARView.RUINS_MASK) != 0) && isPremium;
          break;
        case R.id.toggleMonumentButton:
          tb.setEnabled(isPremium);
          checked = ((ARView.selectedIndex & ARView.MONUMENT_MASK) != 0) && isPremium;
          break;
        case R.id.toggleCustomButton:
          tb.setEnabled(isPremium);
          checked = ((ARView.selectedIndex & ARView.CUSTOM_MASK) != 0) && isPremium;
          break;
        default:
          continue;
      }
      // setChecked notifies the shared LayerToggleListener whenever the state actually changes.
      tb.setChecked(checked);
    }
    // The premium preference key is removed on every call; only when a SKU is given and isPremium
    // is true is a boolean stored under the SKU's name.
    AgpsPrefs.saveEditor(this.prefs.edit().remove(this.premiumPrefKey));
    if (sku != null && isPremium)
    {
      AgpsPrefs.saveEditor(this.prefs.edit().putBoolean(sku, isPremium));
    }
    
  }

  /**
   * @param path
   */
  void startMediaScan(String path)
  {
    // first connect the scanner
    if (this.mediaScanner != null)
    {
      // An earlier connection is disconnected before a new one is created, so at most one scanner
      // connection is held at a time.
      this.mediaScanner.disconnect();
    }
    this.mediaScanner = new MediaScannerConnection(this, this);

    // remember the path to scan once connected
    this.pendingScanPath = path;
    this.mediaScanner.connect();
  }

  /* (non-Javadoc)
   * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
   */
  @Override
  public void onMediaScannerConnected()
  {
    try
    {
      // scanFile throws IllegalStateException when the connection is not usable, and that case is
      // ignored.
      this.mediaScanner.scanFile(this.pendingScanPath, "image/*");
    }
    catch (IllegalStateException e)
    {
      // do nothing!
    }
  }

  /* (non-Javadoc)
   * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String, android.net.Uri)
   */
  @Override
  public void onScanCompleted(String path, Uri uri)
  {
    // Disconnects once the one requested file has been scanned.
    this.mediaScanner.disconnect();
  }

  protected void dismissSplash() {
    // The field is nulled after dismissing, so a second call does nothing; the dialog itself is
    // not dismissed while the activity is finishing.
    if (splashDialog != null) {
      if (!isFinishing())
        splashDialog.dismiss();
      splashDialog = null;
    }
  }

  protected void showSplash() {
    // The splash is a full-screen dialog that the back key cannot close; it goes away through
    // SplashDismisser after 5 seconds or earlier through dismissSplash on the first location fix.
    splashDialog = new Dialog(this, R.style.SplashTheme);
    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    splashDialog.setCancelable(false);
    splashDialog.show();

    // Handler for making sure we quit the splash screen.
    final Handler mHandler = new Handler();

    // Start a timer to remove the splash Dialog in about 5 seconds
    final Runnable r = new SplashDismisser(this);
    mHandler.postDelayed(r, 5000);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Notes whether the splash was up and dismisses it before the old activity goes away; the new
    // instance's onCreate reads splashShowing and shows the splash again.
    SplashState splashState = new SplashState(this);

    // Check to see if we are showing the splash
    if (splashDialog != null) {
      splashState.splashShowing = true;
      dismissSplash();
    }

    return splashState;

  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {
    
    // The super call is skipped for the action-bar panel and made for every other panel.
    if ( featureId != Window.FEATURE_ACTION_BAR ) {
      super.onPanelClosed(featureId, menu);
    }
    // A closed options panel opens again only after the options menu is invalidated.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      invalidateOptionsMenu();
    }
  }

  
  // Decodes an obfuscated string
  public static String decryptString(int salt, String sequence) 
  {
    // Decodes each character by subtracting 522 minus its position and then XOR-ing with 82 plus
    // its position, appending the results in order; an empty input gives an empty string, and any
    // Throwable inside the loop is rethrown as an IllegalMonitorStateException.
    String decodeResult = "";
    int j = 0;
    int k = 0;
    int i = 0;
    int xor = (int) 82;
    int tmpXor = 0;
    int max = (int) 522;

    int size = sequence.length();
    char[] subStr = new char[size];
    synchronized(subStr) 
    {
      try
      {
        sequence.getChars(i, size, subStr, j);
        for (i = 0; i < subStr.length; i++) 
        {
          k = (max - i);
          tmpXor = (int) subStr[i] - k;
          tmpXor ^= xor;
          decodeResult += (char) tmpXor;
          xor++;
        }          

      }
      catch (Throwable ex1)
      {
        throw new java.lang.IllegalMonitorStateException();
      }
    }
    return decodeResult;
  }
}
