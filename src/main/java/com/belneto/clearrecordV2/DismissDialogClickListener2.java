package com.belneto.clearrecordV2;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog. The activity reference is not used.
 */
class DismissDialogClickListener2 implements DialogInterface.OnClickListener {

	private final EditContainerActivity activity;

	DismissDialogClickListener2(EditContainerActivity editActivity) {
		activity = editActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
