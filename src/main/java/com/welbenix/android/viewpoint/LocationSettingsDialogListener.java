/*
 * Dialog click handler that opens the system location-source settings from the ViewPoint activity,
 * then shows a short press_back_to_return toast.
 */
package com.welbenix.android.viewpoint;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    final ViewPoint viewPoint;
    LocationSettingsDialogListener(ViewPoint v) {
        viewPoint = v;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        viewPoint.startActivity(intent);
        Toast.makeText(viewPoint, R.string.press_back_to_return, Toast.LENGTH_SHORT).show();
    }
}
