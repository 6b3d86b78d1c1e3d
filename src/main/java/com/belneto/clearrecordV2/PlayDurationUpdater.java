/*
 * Shows the playback position as mm:ss or hh:mm:ss followed by the total duration, reposting
 * itself every 500 ms while audio plays and is not paused.
 */
package com.belneto.clearrecordV2;

import com.belneto.clearrecordV2.utils.CRLog;

/*
* Runnable that updates the file playback duration text and reposts itself every 500ms when playing
* back audio
*/
class PlayDurationUpdater implements Runnable {

    final EditScreenFragment fragment;

    PlayDurationUpdater(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        long tempFileReadIndex = fragment.fileReadIndex;
        // In trim or edit mode the playback thread's fileReadIndex is used as is; otherwise the
        // bound service supplies the position.
        if(fragment.isTrimMode | fragment.isEditMode){

        }else{
            if(fragment.playBackService != null){
                if(fragment.mAudioPaused && fragment.seekedWhenPausedTimer){
                    // A seek made while paused is shown once from the stored fraction of
                    // fileLength, then the flag is cleared.
                    tempFileReadIndex =(long) (fragment.seekedWhenPausedPosition*fragment.fileLength);
                    fragment.seekedWhenPausedTimer = false;
                }else{
                    tempFileReadIndex = fragment.playBackService.getFileReadIndexWav();
                    CRLog.e("EditScreenFragment","tempFileReadIndex : "+tempFileReadIndex);
                }
            }
        }
        // Bytes per second are rate × 2 bytes × channels, e.g. 44100 Hz stereo gives 176400, so
        // index 10,584,000 is 60 s.
        final double timeInSeconds = tempFileReadIndex / (fragment.sampleRate * 2 * fragment.channelCountCodec);
        final int hours = (int) (timeInSeconds / 3600);
        final int minutes = (int) ((timeInSeconds - hours * 60 * 60) / 60);
        // For example 3725 s gives hours 1, minutes 2 and seconds 5.
        final int seconds = (int) ((timeInSeconds - hours * 60 * 60) - minutes * 60);
        String secondsString;
        String minutesString;
        String hoursString;
        if(seconds < 10){
            secondsString = "0"+seconds;
        }else {
            secondsString = ""+seconds;
        }
        if(minutes < 10){
            minutesString = "0"+minutes;
        }else {
            minutesString = ""+minutes;
        }
        if(hours < 10){
            hoursString = "0"+hours;
        }else{
            hoursString = "" + hours;
        }
        // Hours appear only when non-zero, e.g. 3725 s shows 01:02:05 and 60 s shows 01:00.
        if(hours != 0) {
            fragment.playDurationText.setText(hoursString + ":" + minutesString + ":" + secondsString + "/" + fragment.recordDuration);
        }else{
            fragment.playDurationText.setText(minutesString + ":" + secondsString + "/" + fragment.recordDuration);
        }
        // The timer stops reposting when playback stops or pauses, so something must post it again
        // on resume.
        if (fragment.playAudio && !fragment.mAudioPaused) {
            fragment.playDurationText.postDelayed(fragment.updateDurationTimer, 500);
        }
    }
}
