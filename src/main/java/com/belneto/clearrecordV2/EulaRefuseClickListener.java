/*
 * Handles the EULA refuse button by calling Eula.refuse with the stored activity, the same call
 * the cancel listener makes.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseClickListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	EulaRefuseClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Eula.refuse(activity);
	}
}
