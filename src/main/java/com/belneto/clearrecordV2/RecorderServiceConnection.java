/*
 * Service connection for the recorder service. On connect it stores the bound service and sets
 * mBound in the fragment, queries the service status, and starts audio capture; on disconnect it
 * clears both. Capture therefore starts from this callback, once the service object is available.
 */
package com.belneto.clearrecordV2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RecorderServiceConnection implements ServiceConnection{

	final RecordScreenFragment fragment;
	
	
	RecorderServiceConnection(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		
        // We've bound to LocalService, cast the IBinder and get LocalService instance
          BelnetoRecorderService.LocalBinder localBinder = (BelnetoRecorderService.LocalBinder) binder;
          fragment.recorderService = localBinder.GetService();
          fragment.mBound = true;
          fragment.recorderService.getStatus();
          // start capturing
          fragment.startAudioCapture();
          
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		fragment.recorderService = null;
        fragment.mBound = false;
	}

}
