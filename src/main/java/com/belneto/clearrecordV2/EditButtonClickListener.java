/*
 * Handles taps on the edit screen's buttons by switching on the view id, reading and writing
 * shared fields of the EditScreenFragment it holds. Play, rewind and forward take one of two
 * paths. In trim or edit mode they drive a local EditModePlaybackThread through fragment flags
 * (playAudio, mAudioPaused, seekAudio, seekInBytes) and the lockAudioThread monitor. Otherwise
 * they call the bound playback service. The other buttons start trim or cut, open the speed popup
 * or a premium dialog, reload the waveform on undo, zoom the waveform, and enter edit mode. Zoom
 * out restores the range that the last zoom in saved.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

/**
 * One instance serves every button on the edit screen, since each case keys on the tapped view's
 * id.
 */
class EditButtonClickListener implements View.OnClickListener {
    /**
     * All state is read from and written to this fragment, so these branches share it with the
     * playback thread and the posted UI runnables.
     */
    final EditScreenFragment fragment;

    EditButtonClickListener(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.playButton:
                // In trim or edit mode playback runs on a local EditModePlaybackThread driven by fragment
                // fields; otherwise it goes through the bound playback service.
                if (fragment.isTrimMode || fragment.isEditMode) {
                    // Resume path: the waveform is told playback is no longer paused before the
                    // thread is released.
                    if (fragment.mAudioPaused) {
                        fragment.mWaveformView.setIsStartValueChanged(false);
                        fragment.mWaveformView.setIsAudioPaused(false);
                        if (fragment.playAudio) {
                            fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.pause_black));
                            fragment.playDurationText.post(fragment.updateDurationTimer);
                            // mAudioPaused is cleared inside the same synchronized block as
                            // notifyAll, so any thread waiting on lockAudioThread sees the new
                            // value when it wakes.
                            synchronized (fragment.lockAudioThread) {
                                fragment.mAudioPaused = false;
                                fragment.lockAudioThread.notifyAll();
                            }
                        }
                        // The seek bar updater is chosen by mode and first runs 100 ms later; cut
                        // mode is tested here even though this branch is entered only for trim or
                        // edit mode.
                        if (fragment.isTrimMode) {
                            fragment.seekBar.postDelayed(fragment.updateSeekBarInTrimMode, 100);
                        } else if (fragment.isCutMode) {
                            fragment.seekBar.postDelayed(fragment.updateSeekBarInCutMode, 100);
                        } else {
                            fragment.seekBar.postDelayed(fragment.updateSeekBar, 100);
                        }
                    } else {
                        // Not paused: if audio is playing this tap pauses it by setting the flag
                        // under the lock; otherwise it starts a fresh playback thread.
                        if (fragment.playAudio) {
                            fragment.mWaveformView.setIsAudioPaused(true);
                            fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.play));
                            synchronized (fragment.lockAudioThread) {
                                fragment.mAudioPaused = true;
                            }
                        } else {
                            // playAudio is set before start(), so the new thread is guaranteed to
                            // see it true (Thread.start orders earlier writes before the thread
                            // runs).
                            fragment.playAudio = true;
                            EditModePlaybackThread playbackThread = new EditModePlaybackThread(fragment);
                            playbackThread.start();
                            fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.pause_black));
                            fragment.playDurationText.post(fragment.updateDurationTimer);
                            if (fragment.isTrimMode) {
                                fragment.seekBar.postDelayed(fragment.updateSeekBarInTrimMode, 100);
                            } else if (fragment.isCutMode) {
                                fragment.seekBar.postDelayed(fragment.updateSeekBarInCutMode, 100);
                            } else {
                                fragment.seekBar.postDelayed(fragment.updateSeekBar, 100);
                            }
                        }
                    }
                } else {
                    // Service path: the channel count is forced to 1 on every play tap here.
                    fragment.channelCountCodec = 1;
                    if (fragment.playAudio) {
                        if (fragment.mAudioPaused) {
                            fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.pause_black));
                            fragment.playDurationText.post(fragment.updateDurationTimer);
                            fragment.seekBar.postDelayed(fragment.updateSeekBar, 100);
                            fragment.playBackService.resumePlayBack();
                            fragment.mAudioPaused = false;
                        } else {
                            fragment.mWaveformView.setIsAudioPaused(true);
                            fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.play));
                            fragment.playBackService.pausePlayBack();
                            fragment.mAudioPaused = true;
                        }
                    } else {
                        // With no bound service the tap only requests binding, yet the UI and
                        // flags below still switch to the playing state.
                        if (fragment.playBackService == null) {
                            fragment.doBindService();
                        } else {
                            fragment.playBackService.startPlayBack(fragment.currentTsmSpeed);
                            // The temp WAV length is passed on only once it has been found.
                            if (fragment.isTempFileLengthFound) {
                                fragment.playBackService.setTempWavFileLength(fragment.fileLength);
                            }
                        }
                        fragment.playButton.setBackground(fragment.getResources().getDrawable(R.drawable.pause_black));
                        fragment.playDurationText.post(fragment.updateDurationTimer);
                        fragment.seekBar.postDelayed(fragment.updateSeekBar, 100);

                        fragment.mAudioPaused = false;
                        fragment.playAudio = true;
                    }
                    fragment.mAnalyticsApplication.reportEvent("Play clicked");
                }
                break;

            case R.id.rewindButton:
                if (fragment.isTrimMode || fragment.isEditMode) {
                    if (!fragment.mAudioPaused) {
                        if (fragment.playAudio) {
                            fragment.seekAudio = true;
                            // A local seek is a request: seekInBytes is a byte offset skipLength
                            // behind the read index, rounded up to an even value so it stays on a
                            // 2-byte boundary.
                            fragment.seekInBytes = fragment.fileReadIndex - fragment.skipLength;
                            if (fragment.seekInBytes % 2 != 0) {
                                fragment.seekInBytes = fragment.seekInBytes + 1;
                            }
                            // A negative target cancels the request, e.g. read index 1000 and
                            // skipLength 3001 give -2001, which rounds to -2000 and sets seekAudio
                            // back to false.
                            if (fragment.seekInBytes < 0) {
                                fragment.seekAudio = false;
                            }
                        }
                    }
                } else {
                    if (fragment.playBackService != null) {
                        long fileReadIndex = fragment.playBackService.getFileReadIndex();
                        long fileLength = fragment.playBackService.getFileLength();
                        double fileDuration = fragment.playBackService.getFileDuration();
                        // Bytes per second comes from total bytes over duration, e.g. 1,600,000
                        // bytes over 100 gives 16000.
                        double bytesPerSec = fileLength / fileDuration;
                        double skipBy;
                        // The skip distance is bytes per second times a constant chosen by
                        // duration bracket; the bounds are inclusive, so a duration of exactly 120
                        // uses the 2-minute constant and 300 uses the 10-minute one.
                        if (120 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_2_MIN;
                        } else if (600 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_10_MIN;
                        } else if (3600 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_60_MIN;
                        } else {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_60_PLUS_MIN;
                        }
                        // The cast truncates; the target is clamped at 0, and an odd result is
                        // rounded up, e.g. 50000 - 12345.0 gives 37655, which becomes 37656.
                        long seekTo = (long) (fileReadIndex - skipBy);
                        if (seekTo <= 0) {
                            seekTo = 0;
                        } else if (seekTo % 2 != 0) {
                            seekTo = seekTo + 1;
                        }

                        // While paused no seek is sent and the UI is not refreshed; only the
                        // analytics event is reported.
                        if (!fragment.mAudioPaused) {
                            fragment.playDurationText.post(fragment.updateDurationTimer);
                            fragment.seekBar.post(fragment.updateSeekBar);
                            fragment.playBackService.seekFile(seekTo);
                        }
                        fragment.mAnalyticsApplication.reportEvent("Rewind button clicked");
                    }
                }
                break;

            case R.id.forwardButton:
                // Tag positions are repopulated on every forward tap, before either path runs.
                fragment.populateTagPositions();
                if (fragment.isTrimMode || fragment.isEditMode) {
                    if (!fragment.mAudioPaused) {
                        if (fragment.playAudio) {
                            fragment.seekAudio = true;
                            // Mirrors rewind: the target is rounded up to even, and the request is
                            // cancelled if it would pass the file length.
                            fragment.seekInBytes = fragment.fileReadIndex + fragment.skipLength;
                            if (fragment.seekInBytes % 2 != 0) {
                                fragment.seekInBytes = fragment.seekInBytes + 1;
                            }
                            if (fragment.seekInBytes > fragment.fileLength) {
                                fragment.seekAudio = false;
                            }
                        }
                    }
                } else {
                    if (fragment.playBackService != null) {
                        long fileReadIndex = fragment.playBackService.getFileReadIndex();
                        long fileLength = fragment.playBackService.getFileLength();
                        double fileDuration = fragment.playBackService.getFileDuration();
                        double bytesPerSec = fileLength / fileDuration;
                        double skipBy;
                        if (120 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_2_MIN;
                        } else if (600 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_10_MIN;
                        } else if (3600 >= fileDuration) {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_60_MIN;
                        } else {
                            skipBy = bytesPerSec * Constants.SEEK_TIME_FOR_60_PLUS_MIN;
                        }
                        // Unlike rewind, this target has no clamp; an odd value is only rounded up
                        // to even before it goes to seekFile.
                        long seekTo = (long) (fileReadIndex + skipBy);
                        if (seekTo % 2 != 0) {
                            seekTo = seekTo + 1;
                        }
                        if (!fragment.mAudioPaused) {
                            fragment.playDurationText.post(fragment.updateDurationTimer);
                            fragment.seekBar.post(fragment.updateSeekBar);
                            fragment.playBackService.seekFile(seekTo);
                        }
                        fragment.mAnalyticsApplication.reportEvent("Forward button clicked");
                    }
                }
                break;

            case R.id.trimButton:
                // Tags are hidden before the trim runs, and the waveform is marked as cut/trimmed
                // afterwards.
                fragment.mWaveformView.hideShowTags(false);
                fragment.trimAudio();
                fragment.mWaveformView.setIsCutTrimDone(true);
                break;

            case R.id.cutButton:
                fragment.mWaveformView.hideShowTags(false);
                fragment.cutAudio();
                fragment.mWaveformView.setIsCutTrimDone(true);
                break;

            case R.id.tsm_button:
                // The lite flavour shows the premium dialog instead of the speed popup.
                if (MyApplication.appFlavour.equals("lite")) {
                    fragment.showPremiumDialog(2);
                } else {
                    PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.speed_controller, popup.getMenu());
                    // The menu listener gets this listener so it can reach the same fragment.
                    popup.setOnMenuItemClickListener(new SpeedMenuItemClickListener(this));
                    popup.show();
                }
                break;

            case R.id.saveButton:
                // Both flavours re-enable the drawer and reset the range seek bar to 40..70; only
                // the full flavour, in trim or cut mode, opens the save dialog.
                if (MyApplication.appFlavour.equals("lite")) {
                    fragment.showPremiumDialog(3);
                    ((EditContainerActivity) fragment.getActivity()).enableDrawer(true);
                    fragment.rangeSeekBar.setSelectedMinValue(40);
                    fragment.rangeSeekBar.setSelectedMaxValue(70);
                } else {
                    if (fragment.isTrimMode || fragment.isCutMode) {
                        fragment.showAlertDialog(Constants.ACTION_SAVE);
                    }
                    ((EditContainerActivity) fragment.getActivity()).enableDrawer(true);
                    fragment.rangeSeekBar.setSelectedMinValue(40);
                    fragment.rangeSeekBar.setSelectedMaxValue(70);
                }
                break;

            case R.id.undoButton:
                // Undo reloads the waveform from the original audio file when it is WAV, or else
                // from the temp decoded file, and then leaves edit mode.
                if (fragment.isWav) {
                    WaveformLoadTask waveformLoadTask = new WaveformLoadTask(fragment);
                    waveformLoadTask.execute(fragment.currentRecordSession.getAudioFilePath());
                } else {
                    WaveformLoadTask waveformLoadTask = new WaveformLoadTask(fragment);
                    waveformLoadTask.execute(fragment.tempDecodedFilePath);
                }
                fragment.disableEditMode();
                ((EditContainerActivity) fragment.getActivity()).enableDrawer(true);
                fragment.rangeSeekBar.setSelectedMinValue(40);
                fragment.rangeSeekBar.setSelectedMaxValue(70);
                break;

            case R.id.tagButton:
                if (MyApplication.appFlavour.equals("lite")) {
                    fragment.showPremiumDialog(1);
                } else {
                    // If audio is playing it is paused first: callOnClick reruns this method with
                    // the play button's id, which takes a pause branch.
                    if (!fragment.mAudioPaused && fragment.playAudio) {
                        fragment.playButton.callOnClick();
                    }
                    fragment.showAlertDialog(Constants.ACTION_ADD_TAG);
                }
                break;

            case R.id.zoomWaveform:
                if (!fragment.isZoomMode) {
                    fragment.mWaveformView.hideShowTags(false);
                    fragment.fitSelectedAudioToScreen();
                    // The current normalized selection is saved before the bar is widened to
                    // 0..100, so zoom out can restore it.
                    fragment.oldNormalizedMinValue = fragment.rangeSeekBar.getNormalizedMinValue();
                    fragment.oldNormalizedMaxValue = fragment.rangeSeekBar.getNormalizedMaxValue();
                    fragment.rangeSeekBar.setSelectedMinValue(0);
                    fragment.rangeSeekBar.setSelectedMaxValue(100);
                    fragment.setWaveform(fragment.rangeSeekBar.getNormalizedMinValue(), fragment.rangeSeekBar.getNormalizedMaxValue());
                    fragment.enableEditMode(false);
                    fragment.zoomButton.setAlpha(0.5f);
                    fragment.zoomOutButton.setAlpha(1.0f);
                }
                break;

            case R.id.zoomOutWaveform:
                if (fragment.isZoomMode) {
                    // The saved normalized values become whole percentages by truncation, e.g.
                    // 0.456 becomes 45.
                    int startPercent = (int) (fragment.oldNormalizedMinValue * 100);
                    int endPercent = (int) (fragment.oldNormalizedMaxValue * 100);
                    fragment.rangeSeekBar.setSelectedMinValue(startPercent);
                    fragment.rangeSeekBar.setSelectedMaxValue(endPercent);
                    fragment.setWaveform(fragment.rangeSeekBar.getNormalizedMinValue(), fragment.rangeSeekBar.getNormalizedMaxValue());
                    fragment.zoomOutWaveform();
                    fragment.enableEditMode(false);
                }
                break;

            case R.id.editButton:
                fragment.mAnalyticsApplication.reportEvent("Edit button clicked");
                ((EditContainerActivity) fragment.getActivity()).enableDrawer(false);
                // Entering edit mode clears any pending seek request and stops current playback
                // first.
                fragment.needsProgressDialog = false;
                fragment.seekInBytes = 0;
                fragment.seekAudio = false;
                fragment.stopPlaying();
                // A WAV source or an already generated temp WAV allows edit mode at once.
                if (fragment.isWav || fragment.isTempWavGenerated) {
                    fragment.enableEditMode(true);
                } else {
                    if (!fragment.isTempWavGenerated && !fragment.isWav) {
                        // When the graph file exists, AAC decoding starts in the background and
                        // edit mode is enabled without waiting for it, with needsProgressDialog
                        // set for the task.
                        if (fragment.checkGraphFileExists()) {
                            fragment.needsProgressDialog = true;
                            fragment.retrieveAudioAAC = new AacDecodeTask(fragment);
                            fragment.retrieveAudioAAC.execute();
                            //decoding and conversion happens here
                            fragment.enableEditMode(true);
                        } else if (!fragment.isTempWavGenerated && !fragment.isWav) {
                            // If the temp WAV is still being generated, a non-cancelable loading
                            // dialog is shown instead, and edit mode is not entered here.
                            if (fragment.tempWavBeingGenerated) {
                                fragment.needsProgressDialog = false;
                                fragment.loadingDialog = new ProgressDialog(fragment.getActivity());
                                fragment.loadingDialog.setMessage("Loading...");
                                fragment.loadingDialog.setCancelable(false);
                                fragment.loadingDialog.show();
                            }
                        }
                    }
                }
                break;
        }

    }
}
