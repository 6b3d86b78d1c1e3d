/*
 * Broadcast receiver that asks the fragment to refresh its external storage state for every intent
 * it receives; the intent's action is not checked.
 */
package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecordScreenStorageReceiver extends BroadcastReceiver {
	
	final RecordScreenFragment fragment;
	
	RecordScreenStorageReceiver(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.updateExternalStorageState();
	}
}
