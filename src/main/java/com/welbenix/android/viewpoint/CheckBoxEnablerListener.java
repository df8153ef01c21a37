/*
 * Click listener that enables a list preference only while a check box preference is unchecked,
 * reading the check box state at the moment of each click.
 */
package com.welbenix.android.viewpoint;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class CheckBoxEnablerListener implements Preference.OnPreferenceClickListener {
	final UserPreferences preferences;
	final CustomListPreference listPreference;
	final CheckBoxPreference checkBox;

	CheckBoxEnablerListener(UserPreferences preferences, CustomListPreference listPreference, CheckBoxPreference checkBox) {
		this.preferences = preferences;
		this.listPreference = listPreference;
		this.checkBox = checkBox;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		listPreference.setEnabled(!checkBox.isChecked());
		// Returning true reports the click as handled.
		return true;
	}
};
