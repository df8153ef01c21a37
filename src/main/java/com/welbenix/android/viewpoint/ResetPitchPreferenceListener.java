/*
 * Handles clicks on a preference. Only when ARView.pitchOffset is nonzero does it show a yes/no
 * dialog on the UserPreferences screen, and the yes button goes to a ResetDialogListener built
 * with this listener.
 */
package com.welbenix.android.viewpoint;

import android.app.AlertDialog;
import android.preference.Preference;

class ResetPitchPreferenceListener implements Preference.OnPreferenceClickListener {

    final UserPreferences preferences;

    ResetPitchPreferenceListener(UserPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // With a zero offset no dialog appears, but the click is still reported as handled.
        if (ARView.pitchOffset != 0d) {
            AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
            builder.setTitle(R.string.reset_pitch_adjustment);
            builder.setMessage(R.string.reset_pitch_adjustment_message);
            builder.setNegativeButton(R.string.no, null);
            builder.setPositiveButton(R.string.yes, new ResetDialogListener(this));
            builder.create().show();
        }
        return true;
    }

}
