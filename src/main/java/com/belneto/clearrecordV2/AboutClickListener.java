/*
 * When the About preference is clicked, reads the app's version name from the package manager and
 * shows it under the app name in a dialog with a single OK button.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.Preference;

import com.belneto.clearrecordlite.R;

/**
 * Shows a dialog with the app name and its version.
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {

	private final SettingsFragment fragment;

	AboutClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// If the package lookup fails, the name stays empty and the dialog shows "Version " with
		// nothing after it.
		String versionName = "";
		try {
			versionName = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(fragment.getActivity())
				.setTitle(R.string.app_name)
				.setMessage("Version " + versionName)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
		// Returning true tells the preference framework the click was handled.
		return true;
	}
}
