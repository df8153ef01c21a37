package com.welbenix.android.viewpoint;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The user preferences are provided by a PreferenceActivity.
 *
 */
public class UserPreferences extends PreferenceActivity
{

  /**
   * Load the user preferences and set up their listeners
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    addPreferencesFromResource(R.xml.preferences);

    // ActionBar requires API 11.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ActionBar actionBar = this.getActionBar();
      if (actionBar != null)
      {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }

    // Adds reset button for altitude pitch adjustment
    Preference pitchPreference = findPreference("PREF_SENSOR_RESET_PITCH_ADJUSTMENT");
    // The keys must match those in preferences.xml; a missing key gives null here.
    pitchPreference.setOnPreferenceClickListener(new ResetPitchPreferenceListener(this));

    /* Disable the preference for the gyroscope if a rotation sensor is not
     * available, and disable the damping preference while the gyroscope is
     * being used.
     */
    CheckBoxPreference gyro = (CheckBoxPreference) findPreference("PREF_SENSOR_USE_GYROSCOPE");

    // If we have a rotation sensor we will enable the gyroscope preference
    if (ViewPointHelper.findRotationSensor() != null)
    {
      // PREF_SENSOR_DAMPING must be declared as a CustomListPreference or this cast throws.
      CustomListPreference smoothing = (CustomListPreference) findPreference("PREF_SENSOR_DAMPING");
      gyro.setEnabled(true);
      gyro.setOnPreferenceClickListener(new CheckBoxEnablerListener(this, smoothing, gyro));
      // Damping is editable only while the gyroscope is unchecked.
      smoothing.setEnabled(!gyro.isChecked());
    }
    // ...otherwise we'll permanently disable the option of using the gyroscope
    else
    {
      // Force it to disabled
      gyro.setChecked(false);
      // Unchecking first stores the value as off before the box is locked.
      gyro.setEnabled(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;
    // Home button up arrow displayed
    if (item.getItemId() == android.R.id.home)
    {
      // Result code 1 goes back to the caller when the home arrow is used.
      setResult(RESULT_FIRST_USER, new Intent());
      finish();
      result = true;
    }

    return result;
  }

  /**
   * Nested preference screens open in a dialog, so make that dialog
   * full-screen and give it a home button
   *
   * @param preferenceScreen
   * @param preference
   */
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    // Allow super to do its thing
    super.onPreferenceTreeClick(preferenceScreen, preference);

    // If the user has clicked on a preference screen, set full screen and home button up arrow
    if (preference != null && preference instanceof PreferenceScreen)
    {
      // The dialog exists only after super has opened the screen, so super must run first.
      Dialog dialog = ((PreferenceScreen) preference).getDialog();
      if (dialog != null)
      {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // N.B. getActionBar and setDisplayHomeAsUpEnabled requires SDK 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
          setupDialogHomeButton(dialog);
        }
      }
    }

    // Always returns false, whatever super returned.
    return false;
  }

  /**
   * Make the home button of the dialog's action bar dismiss the dialog
   *
   * @param dialog
   */
  public static void setupDialogHomeButton(Dialog dialog)
  {
    if (dialog != null)
    {
      // Setup up action bar for API Level 11+
      ActionBar actionBar = dialog.getActionBar();
      if (actionBar != null)
      {
        actionBar.setDisplayHomeAsUpEnabled(true);

        View homeBtn = dialog.findViewById(android.R.id.home);
        if (homeBtn != null)
        {
          DismissClickListener dismissDialogOnClick = new DismissClickListener(dialog);

          // The click listener goes on the outermost container found, either a LinearLayout above
          // a FrameLayout or the FrameLayout itself. Taps anywhere in that area then dismiss the
          // dialog.
          ViewParent homeBtnContainer = homeBtn.getParent();

          // The home button may sit inside a FrameLayout
          if (homeBtnContainer instanceof FrameLayout)
          {
            ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

            if (containerParent instanceof LinearLayout)
            {
              ((LinearLayout) containerParent).setOnClickListener(dismissDialogOnClick);
            }
            else
            {
              ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogOnClick);
            }

          }
          else
          {
            homeBtn.setOnClickListener(dismissDialogOnClick);
          }
        }
      }
    }
  }
}
