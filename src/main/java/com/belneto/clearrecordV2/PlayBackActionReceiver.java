/*
 * Turns the three playback service broadcasts into fragment actions; play/pause goes through the
 * play button's click handler so the same toggle logic runs, and any other action is ignored.
 */
package com.belneto.clearrecordV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Responsible for receiving calls from the PlayBackService */
class PlayBackActionReceiver extends BroadcastReceiver {

    final EditScreenFragment fragment;

    PlayBackActionReceiver(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("pb_play_pause")) {
            fragment.playButton.callOnClick();
        } else if (action.equals("pb_stop")) {
            fragment.stopPlaying();
        } else if (action.equals("pb_complete")) {
            fragment.onPlayBackComplete();
        }
    }
}
