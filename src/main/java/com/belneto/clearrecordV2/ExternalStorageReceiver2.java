package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the fragment's storage state on every storage broadcast, whatever the intent action.
 */
class ExternalStorageReceiver2 extends BroadcastReceiver {
	
	final RecordScreenFragment fragment;
	
	ExternalStorageReceiver2(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.updateExternalStorageState();
	}
}
