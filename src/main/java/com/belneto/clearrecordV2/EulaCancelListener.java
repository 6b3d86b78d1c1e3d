/*
 * Treats cancelling the EULA dialog, for example with the back button, as a refusal by calling
 * Eula.refuse.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener
{
	final Activity activity;

	EulaCancelListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog)
	{
		Eula.refuse(activity);
	}
}
