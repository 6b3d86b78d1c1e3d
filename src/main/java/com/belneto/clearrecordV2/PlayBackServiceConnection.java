/*
 * Completes the binding to PlayBackService: it stores the service, starts playback at the current
 * speed, passes on any known temp file length and pending seek state, then registers the
 * fragment's receiver for the service's broadcasts.
 */
package com.belneto.clearrecordV2;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belneto.clearrecordV2.service.PlayBackService;

/**
 * Receives a binding to the PlayBackService when bound. Receives calls on disconnection.
 */
class PlayBackServiceConnection implements ServiceConnection {

    final EditScreenFragment fragment;

    PlayBackServiceConnection(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        PlayBackService.LocalBinder binder = (PlayBackService.LocalBinder) service;
        fragment.playBackService = binder.GetService();
        fragment.playBackService.startPlayBack(fragment.currentTsmSpeed);
        // The length is passed here only if the waveform task has already measured it; otherwise
        // that task passes it when it finishes.
        if(fragment.isTempFileLengthFound) {
            fragment.playBackService.setTempWavFileLength(fragment.fileLength);
        }
        if (fragment.seekAudio) {
            fragment.playDurationText.post(fragment.updateDurationTimer);
            fragment.seekBar.post(fragment.updateSeekBar);
            fragment.seekAudio = false;
        }
        if (fragment.seekedWhenStopped) {
            // Maps the tag's time to a byte offset and rounds it up to even to land on a 16-bit
            // sample, e.g. tag 30 of 120 with a 4,000,000-byte file gives 1,000,000.
            fragment.seekInBytes = (int) ((fragment.tagDuration / fragment.currentRecordSession.getDuration()) * fragment.playBackService.getFileLength());
            if (fragment.seekInBytes % 2 != 0) {
                fragment.seekInBytes++;
            }
            fragment.playDurationText.post(fragment.updateDurationTimer);
            fragment.seekBar.post(fragment.updateSeekBar);
            fragment.playBackService.seekFile(fragment.seekInBytes);
            fragment.seekedWhenStopped = false;
        }
        //Filter for broadcasts that the service generates
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pb_play_pause");
        intentFilter.addAction("pb_stop");
        intentFilter.addAction("pb_complete");
        // Registration happens on each connection and is paired with PlayBackActionReceiver's
        // three actions.
        fragment.getActivity().registerReceiver(fragment.broadcastReceiver, intentFilter);
    }

    public void onServiceDisconnected(ComponentName arg0) {
        fragment.playBackService = null;
    }
}
