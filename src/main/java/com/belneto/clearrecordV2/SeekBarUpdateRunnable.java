/*
 * Periodic seek bar and waveform update for normal playback, reposted every 100 ms while audio
 * plays unpaused.
 */
package com.belneto.clearrecordV2;

import android.util.Log;

class SeekBarUpdateRunnable implements Runnable {
    final EditScreenFragment fragment;

    SeekBarUpdateRunnable(EditScreenFragment editScreenFragment) {
        fragment = editScreenFragment;
    }

    @Override
    public void run() {
        long currFileReadIndex = fragment.fileReadIndex;
        long fileSize = fragment.fileLength;
        // Outside trim and edit mode, a bound playback service supplies the position and length;
        // otherwise the fragment's own fields are used.
        if (!fragment.isTrimMode) {
            if (!fragment.isEditMode) {
                if (fragment.playBackService != null) {
                    currFileReadIndex = fragment.playBackService
                                .getFileReadIndex();
                    fileSize = fragment.playBackService.getFileLength();
                }
            }
        }

        if (fileSize == 0) {
            Log.e("EditScreenFragment", "File size is zero!!");
        } else if (fragment.seekBar != null) {
            double progress = (double) currFileReadIndex / fileSize;
            // While paused, the waveform moves only once, to a position seeked during the pause,
            // and the flag is cleared so later ticks leave it alone.
            if (fragment.mAudioPaused) {
                if (fragment.seekedWhenPaused) {
                    fragment.mWaveformView
                            .updateProgress(fragment.seekedWhenPausedPosition);
                    fragment.seekedWhenPaused = false;
                }
            } else {
                fragment.mWaveformView.updateProgress(progress);
            }
            // The fraction is scaled to the bar's range. For example, index 2500 of 10000 with
            // seekMax 1000 sets the bar to 250.
            fragment.seekBar.setProgress((int) (progress * fragment.seekMax));
        }

        if (fragment.playAudio && !fragment.mAudioPaused) {
            fragment.seekBar.postDelayed(fragment.updateSeekBar, 100);
        }
    }
}
