/*
 * Pauses and resumes PlayBackService playback around phone calls. The service registers this
 * receiver for phone-state broadcasts. On ringing or off-hook it pauses audio that is playing and
 * not paused, and marks mAudioPausedFromCall. On idle it resumes only when that mark is set, then
 * clears it. After either change it fires the "pb_play_pause" broadcast to NotificationReceiver.
 */
package com.belneto.clearrecordV2.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belneto.clearrecordV2.NotificationReceiver;
import com.belneto.clearrecordV2.utils.CRLog;

class PhoneStateReceiver extends BroadcastReceiver {

	final PlayBackService service;

	PhoneStateReceiver(PlayBackService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

		if ((state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) || (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))) {

			// Audio the user has already paused is left alone and not marked, so the end of the
			// call will not start it again.
			if (service.isAudioPlaying && !service.mAudioPaused) {
				service.mAudioPausedFromCall = true;
				CRLog.d(PlayBackService.TAG, " ===  Call receive== pause ===");
				service.pausePlayBack();

				final Intent playPause = new Intent(context, NotificationReceiver.class);
				playPause.setAction("pb_play_pause");
				PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pendingIntentPlayPause.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}

		} else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

			// Only a pause made by the branch above is undone. A session stopped during the call
			// fails the isAudioPlaying test and stays stopped.
			if (service.isAudioPlaying && service.mAudioPausedFromCall) {
				CRLog.d(PlayBackService.TAG, " ===  Call receive== resume ===");
				service.resumePlayBack();
				final Intent playPause = new Intent(context, NotificationReceiver.class);
				playPause.setAction("pb_play_pause");
				PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pendingIntentPlayPause.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				service.mAudioPausedFromCall = false;
			}
		}
	}
}
