/*
 * Click handler for the rating dialog's positive button. It marks the app as rated in the fragment
 * and in preferences before opening the store page, so the flag is saved even if the launch fails.
 * An ActivityNotFoundException is rethrown, and in that case the dialog stays open.
 */
package com.belneto.clearrecordV2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateAppClickListener implements  View.OnClickListener {
	
	final RatingDialogShowListener ratingListener;
	
	RateAppClickListener(RatingDialogShowListener rdsl)
	{
		ratingListener = rdsl;
	}
	  
	@Override
    public void onClick(View v) {
		
		ratingListener.fragment.isAppRated = true;
		ratingListener.editor.putBoolean("isAppRated", ratingListener.fragment.isAppRated);
		ratingListener.editor.apply();
		
		Intent goToMarket = new Intent(
				Intent.ACTION_VIEW).setData(
						Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"));
		
		try {
			ratingListener.fragment.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			throw e;
		}
		ratingListener.ratingDialog.dismiss();
    }
	    
}
