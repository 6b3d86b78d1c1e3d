/*
 * Turns call-state changes into a "pause_recording" broadcast. The static phoneRinging flag makes
 * it send once when ringing starts and once more only when a call that rang ends without being
 * answered.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CustomPhoneStateListener extends PhoneStateListener{
	/**
	 * Static, so every listener instance shares it.
	 */
	public static Boolean phoneRinging = false;
	private static String TAG="CustomPhoneStateListener";
	private Context context;
	
	public CustomPhoneStateListener(Context context) {
		this.context=context;		
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {  
		switch(state){    
		case TelephonyManager.CALL_STATE_IDLE:  
			Log.e(TAG,"IDLE");
			if(phoneRinging) {
				Intent intent = new Intent("pause_recording");
				context.sendBroadcast(intent);
				phoneRinging=false;
			}
			break;    
		case TelephonyManager.CALL_STATE_OFFHOOK:  
			Log.e(TAG,"OFFHOOK");
			// Clearing the flag when the call is answered means the later IDLE sends nothing.
			phoneRinging=false;
			break;    
		case TelephonyManager.CALL_STATE_RINGING: 
			Log.e(TAG,"RINGING");
			if(!phoneRinging) {
				phoneRinging=true;
				Intent intent = new Intent("pause_recording");
				context.sendBroadcast(intent);
			}
			break;    
		}  
	}
}
