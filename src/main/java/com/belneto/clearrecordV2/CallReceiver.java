/*
 * Registers one shared call-state listener on the first broadcast and keeps it in static fields,
 * because each broadcast may reach a new receiver instance; onDestroy removes the registration.
 */
package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The first broadcast registers the app's one call-state listener through the telephony service;
 * later ones find it registered.
 */
public class CallReceiver extends BroadcastReceiver {
	private static String TAG="CallReceiver";
	static TelephonyManager telephony; 
	static CustomPhoneStateListener customPhoneListener;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG,"Inside call receiver");
		// The null check stops later broadcasts from registering a second listener.
		if (customPhoneListener == null) {
			customPhoneListener = new CustomPhoneStateListener(context);
			telephony = (TelephonyManager) context.getSystemService(
			Context.TELEPHONY_SERVICE);
			telephony.listen(customPhoneListener,
			PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Needs an earlier onReceive to have set telephony; clearing the listener lets the next
	 * broadcast register again.
	 */
	public void onDestroy() {
		telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
		customPhoneListener = null;
	}
}
