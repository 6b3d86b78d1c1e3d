/*
 * Runnable that ends playback on the notification side. It cancels the ongoing notification
 * through the service, then sends the "pb_complete" broadcast to NotificationReceiver.
 * PlayBackService creates one as mediaCompleteUpdate.
 */
package com.belneto.clearrecordV2.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.belneto.clearrecordV2.NotificationReceiver;

class PlaybackCompleteTask implements Runnable {
	final PlayBackService service;

	PlaybackCompleteTask(PlayBackService service) {
		this.service = service;
	}

	@Override
	public void run() {

		Intent intentremove = new Intent(service.getApplicationContext(), NotificationReceiver.class);
		intentremove.setAction("pb_complete");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0, intentremove, PendingIntent.FLAG_UPDATE_CURRENT);
		service.removeNotification();
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
