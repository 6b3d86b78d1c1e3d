/*
 * Forwards every broadcast it receives to the service's updateExternalStorageState, without
 * checking the intent's action or extras.
 */
package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExternalStorageReceiver extends BroadcastReceiver
{

	final BelnetoRecorderService service;

	ExternalStorageReceiver(BelnetoRecorderService service) {
		this.service = service;
	}

	public void onReceive(Context context, Intent intent)
	{
			service.updateExternalStorageState();
	}
}
