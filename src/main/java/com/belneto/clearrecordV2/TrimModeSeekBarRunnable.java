/*
 * Timer step for trim-mode playback. It shows waveform progress relative to the trimmed part and
 * reposts itself every 100 ms while playback is on.
 */
package com.belneto.clearrecordV2;

import android.util.Log;

class TrimModeSeekBarRunnable implements Runnable {
    final EditScreenFragment fragment;

    TrimModeSeekBarRunnable(EditScreenFragment editScreenFragment) {
        fragment = editScreenFragment;
    }

    @Override
    public void run() {
        if (fragment.fileLength == 0) {
            Log.e("EditScreenFragment", "File size is zero!!");
        } else {
            // At or before the trim start the waveform shows 0. After it, for example, index 3000
            // with trimStartPoint 2000 and trimAudioLength 4000 gives 1000 / 4000 = 0.25.
            if (fragment.fileReadIndex > fragment.trimStartPoint) {
                if (fragment.seekBar != null) {
                    double progress = (double) (fragment.fileReadIndex - fragment.trimStartPoint)
                            / fragment.trimAudioLength;
                    fragment.mWaveformView.updateProgress(progress);
                }
            } else {
                fragment.mWaveformView.updateProgress(0);
            }
            if (fragment.playAudio) {
                fragment.seekBar.postDelayed(
                        fragment.updateSeekBarInTrimMode, 100);
            }
        }
    }
}
