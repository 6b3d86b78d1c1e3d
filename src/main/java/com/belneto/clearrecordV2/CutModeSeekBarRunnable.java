/*
 * Timer step for cut-mode playback. It maps the fragment's read index onto the file with the cut
 * region taken out, draws that fraction on the waveform, and reposts itself every 100 ms while
 * playback is on.
 */
package com.belneto.clearrecordV2;

import android.util.Log;

class CutModeSeekBarRunnable implements Runnable {
	final EditScreenFragment fragment;

	CutModeSeekBarRunnable(EditScreenFragment editScreenFragment) {
		fragment = editScreenFragment;
	}

	@Override
	public void run() {
		// A zero file length ends the loop here, because the repost below is skipped.
		if (fragment.fileLength == 0) {
			Log.e("EditScreenFragment", "File size is zero!!");
		} else {
			if (fragment.seekBar != null) {
				double progress = 0;
				if (fragment.fileReadIndex > fragment.cutStartPoint) {
					if (fragment.fileReadIndex < fragment.cutEndPoint) {
						// An index inside the cut region is moved to the cut end point, as the
						// playback thread does.
						fragment.fileReadIndex = fragment.cutEndPoint;
					}
					// Past the cut, the removed length is subtracted before dividing. For example,
					// index 5000 with cutAudioLength 2000 and cutFileLength 8000 gives 3000 / 8000
					// = 0.375.
					progress = (double) (fragment.fileReadIndex - fragment.cutAudioLength)
							/ fragment.cutFileLength;
				} else {
					progress = (double) fragment.fileReadIndex
							/ fragment.cutFileLength;
				}
				fragment.mWaveformView.updateProgress(progress);
			}
			if (fragment.playAudio) {
				fragment.seekBar.postDelayed(fragment.updateSeekBarInCutMode,
						100);
			}
		}
	}
}
