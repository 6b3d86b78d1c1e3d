package com.belneto.clearrecordV2;

import android.content.DialogInterface;

/**
 * A dialog click handler that does nothing and leaves only the default dismiss.
 */
class EmptyDialogClickListener3 implements DialogInterface.OnClickListener {
	final RecordScreenFragment fragment;
	
	EmptyDialogClickListener3(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
