/*
 * Timer task that, when it fires, sends NotificationReceiver the same play/pause broadcast that
 * CallStateReceiver sent to pause recording, used here to resume recording after the call.
 */
package com.belneto.clearrecordV2;

import android.app.PendingIntent;
import android.content.Intent;

import com.belneto.clearrecordV2.utils.CRLog;

import java.util.TimerTask;

class ResumeRecordingTask extends TimerTask
{
    final CallStateReceiver receiver;

    ResumeRecordingTask(CallStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run()
    {
        CRLog.d("CLEAR_RECORD", "Resume broadcasted");
        Intent resumeIntent = new Intent(receiver.service, NotificationReceiver.class);
        resumeIntent.setAction(Constants.ACTION_REC_PLAY_PAUSE);
        // Using the same receiver class, action and request code 0 with FLAG_UPDATE_CURRENT
        // matches the PendingIntent built for the pause.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(receiver.service, 0, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();

        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }
}
