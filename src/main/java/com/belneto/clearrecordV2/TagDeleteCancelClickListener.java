/*
 * Closes the tag deletion dialog, whichever button was pressed, without touching the tag list or
 * the stored tags.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class TagDeleteCancelClickListener implements DialogInterface.OnClickListener {

	private final EditContainerActivity activity;

	TagDeleteCancelClickListener(EditContainerActivity editActivity) {
		activity = editActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
