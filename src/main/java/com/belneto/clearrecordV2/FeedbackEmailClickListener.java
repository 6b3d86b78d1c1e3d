/*
 * Opens an email composer through a chooser, addressed to the feedback mailbox. The subject is
 * "<app name> Android V<versionName> : Feedback", built from the app_name resource and the version
 * given at construction. Returning true marks the click as handled.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.belneto.clearrecordlite.R;

class FeedbackEmailClickListener implements Preference.OnPreferenceClickListener {

	private final SettingsFragment fragment;
	private final String versionName;

	FeedbackEmailClickListener(SettingsFragment settingsFragment, String version) {
		fragment = settingsFragment;
		versionName = version;

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "feedback@mailhost.example", null));
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				fragment.getResources().getString(R.string.app_name)
				+ " Android V" + versionName + " : Feedback");
		fragment.startActivity(Intent.createChooser(intent, "Send feedback"));
		return true;
	}
}
