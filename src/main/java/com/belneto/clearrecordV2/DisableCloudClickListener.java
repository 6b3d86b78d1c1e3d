/*
 * Dialog button handler that reads a checkbox in the dialog's custom layout. When the box is
 * ticked, it stores the data-restored preference as true, which sets that flag without running any
 * restore.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.belneto.clearrecordlite.R;

class DisableCloudClickListener implements DialogInterface.OnClickListener {
	
	final RecordScreenFragment fragment;
	final View customLayout;
	final SharedPreferences.Editor editor;
	
	DisableCloudClickListener(RecordScreenFragment rsf, View v, SharedPreferences.Editor e)
	{
		fragment = rsf;
		customLayout = v;
		editor = e;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CheckBox checkbox = (CheckBox) customLayout.findViewById(R.id.disableCloudCheck);
		boolean checked = checkbox.isChecked();
		// If they check the box, set restore data flag to true.
		if (checked) {
			editor.putBoolean(fragment.getString(R.string.PREF_KEY_DATA_RESTORED), true);
			// commit writes synchronously, unlike apply; an unticked box leaves the preference
			// untouched.
			editor.commit();
		}
		
	}

}
