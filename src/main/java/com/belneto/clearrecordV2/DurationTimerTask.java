package com.belneto.clearrecordV2;

import android.widget.Toast;

/**
 * Shows the recorded time about every 500 ms while recording. Pause ends the chain, and start and
 * resume post it again. When the service reports low memory (status 2) the recording is stopped.
 */
class DurationTimerTask implements Runnable {
	final RecordScreenFragment fragment;

	DurationTimerTask(RecordScreenFragment rsf) {
		fragment = rsf;
	}

	@Override
	public void run() {
		if (fragment.recordingStarted) {
			if (fragment.recorderService.getStatus() == Constants.MEMORY_UNAVAILABLE) {
				Toast.makeText(fragment.getActivity(), "Low Memory..Recording stopped",
						Toast.LENGTH_LONG).show();
				// Stopping through the button runs the same path as a stop made by the user.
				fragment.stopButton.callOnClick();
				return;
			}
			// This assumes 16-bit mono at 2 bytes per sample. For example, 441000 bytes at 44100
			// Hz is 5 seconds.
			double seconds = fragment.recorderService.getTotalPCMBBytesRecorded() / (fragment.sampleRate * 2);
			fragment.durationView.setText(Utils.timeToString(seconds));
			// Removing first keeps a single chain after a quick pause and resume.
			fragment.durationView.removeCallbacks(this);
			fragment.durationView.postDelayed(this, 500);
		}
	}
}
