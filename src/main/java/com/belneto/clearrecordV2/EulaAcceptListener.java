/*
 * Handles the EULA accept button. It passes the preferences to Eula.accept, then calls
 * onEulaAgreedTo only if the activity implements EulaAgreementCallback.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
	final SharedPreferences preferences;
	final Activity activity;

	EulaAcceptListener(SharedPreferences preferences, Activity activity) {
		this.preferences = preferences;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Eula.accept(preferences);
		if (activity instanceof EulaAgreementCallback)
		{
			((EulaAgreementCallback) activity).onEulaAgreedTo();
		}
	}

}
