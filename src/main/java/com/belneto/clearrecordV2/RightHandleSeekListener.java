/*
 * Drives the end handle of the edit screen. A user drag on the right seek bar becomes a byte
 * offset in the fragment's fileEndPoint, read in reverse from the bar's progress. It shares the
 * start handle's edge-zone weight shifting in mirror form: the right bar gives one weight unit to
 * the left bar. Unlike the start handle, it moves no waveform marker and starts no seek.
 */
package com.belneto.clearrecordV2;

import android.widget.SeekBar;

class RightHandleSeekListener implements SeekBar.OnSeekBarChangeListener {

    final EditScreenFragment editScreenFragment;

    RightHandleSeekListener(EditScreenFragment editScreenFragment){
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

            double edgeZone = editScreenFragment.seekMax * 10.0 / 100.0;
            double step = edgeZone / 10.0;
            // Below 10% of the bar range, and only while the left bar stays under 90 and the right
            // bar over 10, one weight unit moves from right to left.
            if (progressStatus < edgeZone) {
                if ((lWeight < 90) && (rWeight > 10)) { // maximum 90% and minimum 10% to be kept for progress between min and max limit
                    editScreenFragment.lParamsLeft.weight = lWeight + 1;
                    editScreenFragment.lParamsRight.weight = rWeight - 1;
                    editScreenFragment.seekBarLeft.setLayoutParams(editScreenFragment.lParamsLeft);
                    editScreenFragment.seekBarRight.setLayoutParams(editScreenFragment.lParamsRight);
                    // Raises the left bar by one step (10 for seekMax 1000) after it widens.
                    editScreenFragment.seekBarLeft.setProgress(editScreenFragment.seekBarLeft.getProgress() + (int) step);
                }
            }

            double reversedProgress = 1.0 - ((double) progressStatus / editScreenFragment.seekMax);
            float fileShare = (float) ((100.0 - editScreenFragment.lParamsRight.weight) / 100.0);
            if(!editScreenFragment.isZoomMode) {
                // For example, seekMax 1000, progress 250 and right weight 40 give
                // reversedProgress 0.75 and fileShare 0.6, so the end lands at 0.55 of fileLength:
                // 55000 for 100000. The result is cast to int.
                editScreenFragment.fileEndPoint = (int) ((1.0 - reversedProgress * fileShare) * editScreenFragment.fileLength);
            }
            else
            {// in zoom mode the end point is offset by trimStartPoint
                editScreenFragment.fileEndPoint = (int) ((1.0 - reversedProgress * fileShare) * editScreenFragment.trimAudioLength);
                editScreenFragment.fileEndPoint = editScreenFragment.fileEndPoint + editScreenFragment.trimStartPoint;
            }
            // Rounded up to an even value, like the start point.
            if((editScreenFragment.fileEndPoint % 2) != 0) {
                editScreenFragment.fileEndPoint++;
            }
        }
    }
}
