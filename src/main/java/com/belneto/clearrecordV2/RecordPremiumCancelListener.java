/*
 * Dialog button handler with an empty body, so a click only triggers the dialog's own dismissal.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class RecordPremiumCancelListener implements DialogInterface.OnClickListener {
	final RecordScreenFragment fragment;
	
	RecordPremiumCancelListener(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
