/*
 * Turns a user drag on the playback seek bar into a byte offset into the edit screen's audio. In
 * normal playback it maps the bar over the playback service's whole file length. If playback is
 * paused it records a pending seek, then posts the fragment's timer and seek bar updates and asks
 * the service to seek. In trim or cut mode it maps the bar over the kept audio only. It then
 * leaves the offset for the fragment rather than calling the service.
 */
package com.belneto.clearrecordV2;

import android.widget.SeekBar;

class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final EditScreenFragment editScreenFragment;

    PlaybackSeekBarListener(EditScreenFragment editScreenFragment){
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

            if(!editScreenFragment.isTrimMode && !editScreenFragment.isCutMode) {
                // Without a playback service there is no length or duration to map against, so the
                // drag is ignored.
                if (editScreenFragment.playBackService != null) {

                    long totalAudioLengthBytes = editScreenFragment.playBackService.getFileLength();
                    double totalAudioDurationSeconds = editScreenFragment.playBackService.getFileDuration();

                    double normalizedSeek = (double) progressStatus / editScreenFragment.seekMax;

                    editScreenFragment.seekInBytes = (long) (totalAudioLengthBytes * normalizedSeek);
                    double bytesPerSecond = totalAudioLengthBytes / totalAudioDurationSeconds;
                    double currentSeekPositionSeconds = editScreenFragment.seekInBytes / bytesPerSecond;

                    // A seek made while paused is also recorded as the 0..1 position, with both
                    // paused-seek flags raised for the fragment.
                    if (editScreenFragment.mAudioPaused) {
                        editScreenFragment.seekedWhenPaused = true;
                        editScreenFragment.seekedWhenPausedTimer = true;
                        editScreenFragment.seekedWhenPausedPosition = normalizedSeek;
                    }

                    // Clamps the seek to one second before the end. For example, 10 s over 320000
                    // bytes is 32000 bytes per second, so any drag past 9 s lands at 288000.
                    if (currentSeekPositionSeconds >= (totalAudioDurationSeconds - 1.0)) {
                        editScreenFragment.seekInBytes = (long) (bytesPerSecond * (totalAudioDurationSeconds - 1.0));
                    }

                    if (editScreenFragment.seekInBytes % 2 != 0) { //must be perfect multiple of 2
                        editScreenFragment.seekInBytes = editScreenFragment.seekInBytes + 1;
                    }

                    // The timer text and the seek bar are refreshed by posting the fragment's
                    // runnables to their views rather than by running them in this callback.
                    editScreenFragment.playDurationText.post(editScreenFragment.updateDurationTimer);
                    seekBar.post(editScreenFragment.updateSeekBar);
                    editScreenFragment.playBackService.seekFile(editScreenFragment.seekInBytes);
                }
            }else{ //trim or cut mode

                if(editScreenFragment.isTrimMode){
                    double normalizedSeek = (double) progressStatus / editScreenFragment.seekMax;
                    editScreenFragment.seekInBytes = (long) (normalizedSeek * editScreenFragment.trimAudioLength);

                    // For example, halfway along a 50000-byte trim that starts at 20000 reads from
                    // 45000.
                    editScreenFragment.seekInBytes = editScreenFragment.seekInBytes + editScreenFragment.trimStartPoint;

                }

                if(editScreenFragment.isCutMode){
                    double normalizedSeek = (double) progressStatus / editScreenFragment.seekMax;
                    editScreenFragment.seekInBytes = (long) (normalizedSeek * editScreenFragment.cutFileLength);

                    // Offsets past the cut start skip the removed span. With cutStartPoint 10000
                    // and cutAudioLength 4000, a mapped 12000 becomes 16000.
                    if(editScreenFragment.seekInBytes > editScreenFragment.cutStartPoint){
                        editScreenFragment.seekInBytes = editScreenFragment.seekInBytes + editScreenFragment.cutAudioLength;
                    }

                }

                if (editScreenFragment.seekInBytes % 2 != 0) { //must be perfect multiple of 2
                    editScreenFragment.seekInBytes = editScreenFragment.seekInBytes + 1;
                }

                // The service is not called in these modes; the offset is left in fileReadIndex
                // with seekAudio raised.
                editScreenFragment.fileReadIndex = editScreenFragment.seekInBytes;
                editScreenFragment.seekAudio = true;
            }
        }
    }
}
