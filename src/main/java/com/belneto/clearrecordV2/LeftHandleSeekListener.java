/*
 * Drives the start handle of the edit screen. A user drag on the left seek bar becomes a byte
 * offset in the fragment's fileStartPoint; the waveform's start marker is moved and the fragment
 * is asked to seek there. The bar is read in reverse, so lower progress means a later start.
 * Dragging into the bar's low edge zone hands one unit of layout weight from the left bar to the
 * right bar, changing how the two handles share the width.
 */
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
        // Programmatic setProgress calls, such as the one this listener makes on the right bar,
        // arrive with changedByUser false and are ignored.
        if(changedByUser) {
            float lWeight = editScreenFragment.lParamsLeft.weight;
            float rWeight = editScreenFragment.lParamsRight.weight;

            // edgeZone is 10% of the bar range and step is 1% of it, e.g. seekMax 1000 gives
            // edgeZone 100 and step 10.
            double edgeZone = editScreenFragment.seekMax * 10.0 / 100.0;
            double step = edgeZone / 10.0;
            if (progressStatus < edgeZone) {
                if ((rWeight < 90) && (lWeight > 10)) { // maximum 90% and minimum 10% to be kept for progress between min and max limit
                    editScreenFragment.lParamsLeft.weight = lWeight - 1;
                    editScreenFragment.lParamsRight.weight = rWeight + 1;
                    editScreenFragment.seekBarLeft.setLayoutParams(editScreenFragment.lParamsLeft);
                    editScreenFragment.seekBarRight.setLayoutParams(editScreenFragment.lParamsRight);
                    // Raises the right bar by one step after it widens; with seekMax 1000 that
                    // step is 10.
                    editScreenFragment.seekBarRight.setProgress(editScreenFragment.seekBarRight.getProgress() + (int) step);
                }
            }
            double reversedProgress = 1.0 - ((double) progressStatus / editScreenFragment.seekMax);
            // fileShare is the part of the file the bar covers. For example, seekMax 1000,
            // progress 250 and left weight 40 give reversedProgress 0.75 and fileShare 0.6, so the
            // start lands at 0.45 of the length: 45000 for a fileLength of 100000.
            float fileShare = (float) ((100.0 - editScreenFragment.lParamsLeft.weight) / 100.0);
            if(!editScreenFragment.isZoomMode) {
                editScreenFragment.fileStartPoint = (long) (reversedProgress * fileShare * editScreenFragment.fileLength);
                //update view to show the new start point
                editScreenFragment.mWaveformView.setProgressStart((double)editScreenFragment.fileStartPoint / editScreenFragment.fileLength);
            }
            else
            {   // in zoom mode the start point is offset by trimStartPoint
                editScreenFragment.fileStartPoint = (long) (fileShare * reversedProgress * editScreenFragment.trimAudioLength);
                editScreenFragment.fileStartPoint = editScreenFragment.fileStartPoint + editScreenFragment.trimStartPoint;
                editScreenFragment.mWaveformView.setProgressStart(reversedProgress * fileShare);
            }

            // Keeps the start even, as the playback listener does for its seek offsets; 45001
            // would become 45002.
            if((editScreenFragment.fileStartPoint % 2) != 0) {
                editScreenFragment.fileStartPoint++;
            }
            editScreenFragment.seekAudioOnEdit();
        }
    }
}
