/*
 * Dialog button handler that commits the data-restored preference synchronously and then starts a
 * DropboxRestoreTask. Because the flag is written before the restore runs, it stays true even if
 * the restore fails.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belneto.clearrecordlite.R;

class RestoreDataClickListener implements DialogInterface.OnClickListener {
	
	final RecordScreenFragment fragment;
	final SharedPreferences.Editor editor;
	
	RestoreDataClickListener(RecordScreenFragment ac, SharedPreferences.Editor e)
	{
		fragment = ac;
		editor = e;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.putBoolean(fragment.getString(R.string.PREF_KEY_DATA_RESTORED), true);
		editor.commit();
		new DropboxRestoreTask(fragment).execute();
	}

}
