/*
 * Runnable that, while recordingStarted is true, converts the service's recorded bytes with
 * convertByteToShort and redraws the visualizer. It reposts the fragment's updateWaveform every 10
 * ms and stops once recordingStarted is false.
 */
package com.belneto.clearrecordV2;

class WaveformUpdater implements Runnable {
	final RecordScreenFragment fragment;
	
	WaveformUpdater(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}

	@Override
	public void run() {
		if (fragment.recordingStarted) {
			fragment.convertByteToShort(fragment.recorderService.getRecordedData());
			fragment.mVisualizerView.updateVisualizer(fragment.capturedData, fragment.captureLength);
			fragment.mVisualizerView.postDelayed(fragment.updateWaveform, 10);
		}
	}
}
