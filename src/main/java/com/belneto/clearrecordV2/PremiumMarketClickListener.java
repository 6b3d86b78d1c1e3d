/*
 * Click handler for the premium dialog's positive button. It first runs the stop button's handler
 * to end the recording, then opens the full app's store page, and only then dismisses the dialog.
 * An ActivityNotFoundException propagates, and in that case the dialog stays open.
 */
package com.belneto.clearrecordV2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PremiumMarketClickListener implements View.OnClickListener {
	
	final RecordPremiumDialogShowListener dialogListener;
	
	PremiumMarketClickListener(RecordPremiumDialogShowListener pdsl)
	{
		dialogListener = pdsl;
	}
	  
	@Override
    public void onClick(View v) {
		
		dialogListener.fragment.stopButton.callOnClick();
		Intent goToMarket = new Intent(
				Intent.ACTION_VIEW).setData(
						Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"));
		
		try {
			dialogListener.fragment.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			throw e;
		}
		dialogListener.premiumDialog.dismiss();
    }
	    
}
