/*
 * Handles the preference click by opening a store listing for the running app's own package. The
 * package name is taken at click time from the settings fragment's activity. Returning true marks
 * the click as handled.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens this app's store page, where the user can rate it.
 */
class SubmitRatingClickListener implements Preference.OnPreferenceClickListener {

	private final SettingsFragment fragment;

	SubmitRatingClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(
				Uri.parse("http://market.android.com/details?id=" + fragment.getActivity().getPackageName()));
		fragment.startActivity(goToMarket);
		return true;
	}
}
