/*
 * Converts the range seek bar's normalized start and end fractions into even byte offsets in
 * fileStartPoint and fileEndPoint, measured over the whole file or, in zoom mode, over the trimmed
 * span offset by trimStartPoint. It updates the waveform selection and labels, and seeks playback
 * only when the start marker actually moved.
 */
package com.belneto.clearrecordV2;

import android.util.Log;

/** Listens for changes to the start and end markers of the range seek bar */
class RangeSeekBarChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    final EditScreenFragment fragment;

    RangeSeekBarChangeListener(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        // handle changed range values
        Log.i("EditScreenFragment", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
        double rawStartFraction = bar.getNormalizedMinValue();
        if(!fragment.isZoomMode){
            // For example, fraction 0.25 of a 1,000,001-byte file gives 250000.
            fragment.fileStartPoint = (long) (rawStartFraction * fragment.fileLength);
            fragment.mWaveformView.setProgressStart(rawStartFraction);
        }else{
            // In zoom mode the fraction covers only the trimmed span: 0.5 of 400000 plus a trim
            // start of 100000 gives 300000.
            fragment.fileStartPoint = (long) (rawStartFraction * fragment.trimAudioLength);
            fragment.fileStartPoint = fragment.fileStartPoint + fragment.trimStartPoint;
            fragment.mWaveformView.setProgressStart(rawStartFraction);
        }
        // Rounding up to even keeps the offset on a 16-bit sample boundary.
        if(fragment.fileStartPoint%2 != 0){
            fragment.fileStartPoint++;
        }
        // oldMinValue detects start-marker moves, so dragging only the end marker does not seek
        // playback.
        if(fragment.oldMinValue != rawStartFraction){
            fragment.seekAudioOnEdit();
            if(fragment.mAudioPaused){
                fragment.mWaveformView.setIsStartValueChanged(true);
            }
        }else{
            fragment.mWaveformView.setIsStartValueChanged(false);
        }
        fragment.oldMinValue = rawStartFraction;
        double rawEndFraction = bar.getNormalizedMaxValue();
        // A full-right end marker is held at 0.999, so for a 1,000,000-byte file the end is 999000
        // rather than the full length.
        if(rawEndFraction == 1.0){
            rawEndFraction = 0.999;
        }
        if(!fragment.isZoomMode){
            fragment.fileEndPoint = (int) (rawEndFraction * fragment.fileLength);
        }else{
            fragment.fileEndPoint = (int) (rawEndFraction * fragment.trimAudioLength);
            fragment.fileEndPoint = fragment.fileEndPoint + fragment.trimStartPoint;
        }
        if(fragment.fileEndPoint%2 != 0){
            fragment.fileEndPoint++;
        }
        // Trim and cut modes show no time labels; other modes show time from the session duration
        // times each fraction.
        if(fragment.isTrimMode || fragment.isCutMode){
            fragment.rangeSeekBar.setMinText("");
            fragment.rangeSeekBar.setMaxText("");
        }else{
            fragment.rangeSeekBar.setMinText(Utils.timeToString(fragment.currentRecordSession.getDuration() * rawStartFraction));
            fragment.rangeSeekBar.setMaxText(Utils.timeToString(fragment.currentRecordSession.getDuration() * rawEndFraction));
        }
        fragment.mWaveformView.selectAudio(rawStartFraction,rawEndFraction);
    }
}
