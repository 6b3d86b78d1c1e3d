package com.belneto.clearrecordV2;

import android.view.View;

/**
 * Blinks the duration every 400 ms while paused. After resume it shows the duration steadily
 * again and ends; after stop it leaves the duration hidden.
 */
class BlinkTimerTask implements Runnable {
	final RecordScreenFragment fragment;

	BlinkTimerTask(RecordScreenFragment rsf) {
		fragment = rsf;
	}

	@Override
	public void run() {
		if (fragment.recordingPaused) {
			fragment.durationView.setVisibility(fragment.durationView.getVisibility() == View.VISIBLE
					? View.INVISIBLE : View.VISIBLE);
			// Removing pending posts first keeps a single blink chain if this task is posted again
			// while one is queued.
			fragment.durationView.removeCallbacks(this);
			fragment.durationView.postDelayed(this, 400);
		} else if (fragment.recordingStarted) {
			fragment.durationView.setVisibility(View.VISIBLE);
		}
	}
}
