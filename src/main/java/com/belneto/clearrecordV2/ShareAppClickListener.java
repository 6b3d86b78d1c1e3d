/*
 * Offers the app to others through a chooser, using a plain-text ACTION_SEND intent. The
 * tell_a_friend string is the subject and a fixed message with a store link is the body. Returning
 * true marks the click as handled.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.preference.Preference;

import com.belneto.clearrecordlite.R;

class ShareAppClickListener implements Preference.OnPreferenceClickListener {

	private final SettingsFragment fragment;

	ShareAppClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The text/plain type decides which apps the chooser lists.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.tell_a_friend));
		shareIntent
		.putExtra(
				Intent.EXTRA_TEXT,
				"Hi, Check out this recorder application which supports noise reduction, tagging, capturing images and notes, categorisation and lot more : "+
				"http://market.android.com/details?id=com.example.recorder");

		// Always show the chooser (if there are multiple options available)
		fragment
		.startActivity(Intent.createChooser(shareIntent,
				"Tell a friend through"));
		return true;
	}
}
