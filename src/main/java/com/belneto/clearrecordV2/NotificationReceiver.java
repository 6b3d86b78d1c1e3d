package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification buttons and the phone call toggles. Recorder actions press the
 * matching button of the live record screen; playback actions are passed on to the
 * PlayBackActionReceiver registered by the edit screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Playback actions are rebroadcast with only their action and no extras, before the record
		// screen is checked.
		if (action.startsWith("pb_")) {
			context.sendBroadcast(new Intent(action));
			return;
		}
		// Recorder actions that arrive while no record screen is live are dropped.
		if (RecordContainerActivity.current == null) {
			return;
		}
		RecordScreenFragment f = (RecordScreenFragment) RecordContainerActivity.current
				.getFragmentManager().findFragmentByTag(RecordScreenFragment.TAG);
		if (action.equals(Constants.ACTION_REC_PLAY_PAUSE)) {
			// Pauses a running recording, resumes a paused one, and does nothing when neither flag
			// is set.
			if (f.recordingStarted) {
				f.pauseButton.callOnClick();
			} else if (f.recordingPaused) {
				f.resumeRecordingButton.callOnClick();
			}
		} else if (action.equals(Constants.ACTION_REC_STOP)) {
			if (f.recordingStarted || f.recordingPaused) {
				f.stopButton.callOnClick();
			}
		} else if (action.equals(Constants.ACTION_REC_TAG) && f.tagButton.isEnabled()) {
			f.tagButton.callOnClick();
		}
	}
}
