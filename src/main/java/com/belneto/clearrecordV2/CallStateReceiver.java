/*
 * Pauses recording while a phone call is active and resumes it after the call ends, driven by
 * phone-state broadcasts. On the first ringing or off-hook event it saves the service's status
 * from before the call. If recording was running, it sends the play/pause action to
 * NotificationReceiver. On idle it schedules a ResumeRecordingTask one second later, but only when
 * recording is paused and was not already paused before the call. The service's callStarted flag
 * links the two branches, so repeated events within one call act only once.
 */
package com.belneto.clearrecordV2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belneto.clearrecordV2.utils.CRLog;

import java.util.Timer;

class CallStateReceiver extends BroadcastReceiver {
    final BelnetoRecorderService service;

    CallStateReceiver(BelnetoRecorderService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Expects the broadcast to carry EXTRA_STATE in its extras.
        String phone_state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        if( phone_state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)  ||
                phone_state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

            // An answered call sends ringing and then off-hook, and this flag keeps the second
            // event from overwriting the saved status.
            if(!service.callStarted) {

                service.m_recorderStatusBeforeCall=BelnetoRecorderService.m_recorderStatus;
                CRLog.d("CLEAR_RECORD", "Call Started");

                // Recording in progress: pause it for the call
                if(Constants.RECORDER_RUNNING==BelnetoRecorderService.m_recorderStatus) {
                    CRLog.d("CLEAR_RECORD", "Pause broadcasted");

                    Intent pauseIntent = new Intent(service, NotificationReceiver.class);
                    pauseIntent.setAction(Constants.ACTION_REC_PLAY_PAUSE);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();

                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                }
            }
            service.callStarted=true;


        } else if (phone_state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
            if(service.callStarted){
                CRLog.d("CLEAR_RECORD", "Call ended");

            // Paused: resume only if the pause came from the call
            if(Constants.RECORDER_PAUSED==BelnetoRecorderService.m_recorderStatus) {
                if(Constants.RECORDER_PAUSED!=service.m_recorderStatusBeforeCall) {

                    Timer timer = new Timer();
                    ResumeRecordingTask resumeRecordingTask = new ResumeRecordingTask(CallStateReceiver.this);
                    // The delay is applied through a Timer, so the resume broadcast is sent from
                    // the timer's thread rather than from this receiver.
                    timer.schedule(resumeRecordingTask, 1000);

                }
            }

            }
            service.callStarted=false;
        }

    }
}
