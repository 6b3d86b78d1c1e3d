/*
 * Dialog button handler with an empty body, so a click only triggers the dialog's own dismissal.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnClickListener {
	
	final RecordScreenFragment fragment;
	
	NoOpCancelListener(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	
	}

}
