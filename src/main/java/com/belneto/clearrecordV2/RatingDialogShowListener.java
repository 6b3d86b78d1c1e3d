/*
 * Wires the rating dialog's positive button when the dialog is shown, because
 * AlertDialog.getButton returns buttons only after the dialog is created. Setting the button's own
 * click listener stops the dialog from closing by itself, so RateAppClickListener dismisses it.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

class RatingDialogShowListener implements DialogInterface.OnShowListener {
	
	final RecordScreenFragment fragment;
	final SharedPreferences.Editor editor;
	final AlertDialog ratingDialog;
	
	
	RatingDialogShowListener(RecordScreenFragment rsf, AlertDialog rd, SharedPreferences.Editor sh)
	{
		fragment = rsf;
		ratingDialog = rd;
		editor = sh;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button ratingBtnPos = ratingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ratingBtnPos.setOnClickListener(new RateAppClickListener(this));
		
	}

}
