package com.belneto.clearrecordV2;

import android.widget.SeekBar;

class LeftHandleSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EditScreenFragment editScreenFragment;

    LeftHandleSeekListener(EditScreenFragment editScreenFragment){
        this.editScreenFragment = editScreenFragment;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressStatus, boolean changedByUser) {
        if(changedByUser) {
            float lWeight = editScreenFragment.lParamsLeft.weight;
            float rWeight = editScreenFragment.lParamsRight.weight;

            // temp is 10% of the bar range and step is 1% of it, e.g. seekMax 1000 gives temp 100
            // and step 10.
            double temp = editScreenFragment.seekMax * 10.0 / 100.0;
            double step = temp / 10.0;
            if (progressStatus < temp) {
                // Near the inner end, one weight unit moves from the left bar to the right bar,
                // keeping each within 10..90.
                if ((rWeight < 90) && (lWeight > 10)) { // maximum 90% and minimum 10% to be kept for progress between min and max limit
                    editScreenFragment.lParamsLeft.weight = lWeight - 1;
                    editScreenFragment.lParamsRight.weight = rWeight + 1;
                    editScreenFragment.seekBarLeft.setLayoutParams(editScreenFragment.lParamsLeft);
                    editScreenFragment.seekBarRight.setLayoutParams(editScreenFragment.lParamsRight);
                    editScreenFragment.seekBarRight.setProgress(editScreenFragment.seekBarRight.getProgress() + (int) step);
                }
            }
            double temp_progress = 1.0 - ((double) progressStatus / (double) editScreenFragment.seekMax);
            float temp_weight = (float) ((100.0 - editScreenFragment.lParamsLeft.weight) / 100.0);
            if(!editScreenFragment.isZoomMode) {
                // Progress is reversed (1 - p) and scaled by the file share this bar covers, e.g.
                // p 0.5 and left weight 50 give 0.25 of fileLength.
                editScreenFragment.fileStartPoint = (long) (temp_progress * (double) temp_weight * (double) editScreenFragment.fileLength);
                //update view to show the new start point
                editScreenFragment.mWaveformView.setProgressStart((double)editScreenFragment.fileStartPoint / (double)editScreenFragment.fileLength);
            }
            else
            {   // in zoom mode the start point is offset by trimStartPoint
                editScreenFragment.fileStartPoint = (long) ((double) (temp_weight *temp_progress)* (double) editScreenFragment.trimAudioLength);
                editScreenFragment.fileStartPoint = editScreenFragment.fileStartPoint + editScreenFragment.trimStartPoint;
                editScreenFragment.mWaveformView.setProgressStart(temp_progress * (double) temp_weight);
            }

            // Start points stay on even byte offsets.
            if((editScreenFragment.fileStartPoint % 2) != 0) {
                editScreenFragment.fileStartPoint++;
            }
            editScreenFragment.seekAudioOnEdit();
        }
    }
}
