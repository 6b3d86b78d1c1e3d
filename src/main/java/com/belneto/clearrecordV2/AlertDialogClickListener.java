/*
 * Answers a dialog button press by sending RESULT_CANCELED and an empty intent to the fragment's
 * target fragment under its target request code, then dismisses the fragment's dialog.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class AlertDialogClickListener implements DialogInterface.OnClickListener
{

	final AlertDialogFragment fragment;

	AlertDialogClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent returnIntent = new Intent();
		fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, returnIntent);
		fragment.getDialog().dismiss();
	}
}
