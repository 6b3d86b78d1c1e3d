/*
 * Restores the play drawable on the play button and rewinds the seek bar to zero; any exception
 * raised on the way is swallowed.
 */
package com.belneto.clearrecordV2;

import com.belneto.clearrecordlite.R;

class PlaybackResetRunnable implements Runnable {
	private EditScreenFragment fragment;

	PlaybackResetRunnable(EditScreenFragment editScreenFragment) {
		fragment = editScreenFragment;
	}

	@Override
	public void run() {
		try {
			fragment.playButton.setBackground(
					fragment.getResources().getDrawable(R.drawable.play));
			fragment.seekBar.setProgress(0);
			fragment.seekBar.invalidate();
		} catch (Exception e) {
		}
	}
}
