package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Wires the tag rename dialog's OK button once it shows, so a refused name leaves the dialog open.
 */
class TagRenameDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {

	final AlertDialog dialog;
	final TagRenameClickListener renameListener;

	TagRenameDialogShowListener(AlertDialog dialog, TagRenameClickListener renameListener) {
		this.dialog = dialog;
		this.renameListener = renameListener;
	}

	@Override
	public void onShow(DialogInterface d) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		renameListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
