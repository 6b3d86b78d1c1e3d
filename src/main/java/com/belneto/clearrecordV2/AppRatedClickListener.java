/*
 * Dialog button handler that marks the app as rated. It sets the fragment's flag and saves the
 * same value under the isAppRated key through the supplied preferences editor.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AppRatedClickListener implements DialogInterface.OnClickListener{
	
	final RecordScreenFragment fragment;
	final SharedPreferences.Editor editor;
	
	AppRatedClickListener(RecordScreenFragment rsf, SharedPreferences.Editor sh)
	{
		fragment = rsf;
		editor = sh;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		fragment.isAppRated = true;
		editor.putBoolean("isAppRated", fragment.isAppRated);
		editor.apply();
		
	}

}
