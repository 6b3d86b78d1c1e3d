package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.belneto.clearrecordlite.R;

/**
 * Shows the end user licence agreement until the user accepts it; refusing closes the activity.
 */
class Eula {
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Shows the EULA dialog if it has not been accepted yet
	 *
	 * @return true if the EULA was already accepted
	 */
	static boolean show(Activity activity) {
		// The accepted flag lives in its own private preferences file, apart from the app's other
		// settings.
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(true)
				.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences, activity))
				.setNegativeButton(R.string.eula_refuse, new EulaRefuseClickListener(activity))
				.setOnCancelListener(new EulaCancelListener(activity));
		builder.create().show();
		// False means the dialog is now showing, and the user's answer arrives later through the
		// listeners.
		return false;
	}

	static void accept(SharedPreferences preferences) {
		// commit writes synchronously, so the flag is stored before the click handler returns.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	static void refuse(Activity activity) {
		// Refusing only finishes the activity, and the flag stays false, so the dialog shows again
		// on the next launch.
		activity.finish();
	}
}
