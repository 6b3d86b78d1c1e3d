/*
 * Attaches PremiumMarketClickListener to the premium dialog's positive button when the dialog is
 * shown, the earliest point at which getButton returns it. This replaces the default handler, so
 * closing the dialog is left to that listener.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class RecordPremiumDialogShowListener implements DialogInterface.OnShowListener {
	
	final RecordScreenFragment fragment;
	final AlertDialog premiumDialog;
	
	RecordPremiumDialogShowListener(RecordScreenFragment rsf, AlertDialog ad)
	{
		fragment = rsf;
		premiumDialog = ad;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button premiumBtnPos = premiumDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		premiumBtnPos.setOnClickListener(new PremiumMarketClickListener(this));
		
	}

}
