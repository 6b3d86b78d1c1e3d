/*
 * Streams the record session's audio to an AudioTrack on its own thread, reading the file in
 * fixed-size chunks. It opens the wav file or a decoded temp file, skips the 44-byte header, and
 * picks one of four loops from the trim, zoom and cut flags. Each loop applies pending seeks,
 * writes a chunk directly or through the tsm routines when the speed is not 100, and blocks on
 * lockAudioThread while paused. All state lives in fragment fields that other threads change
 * (playAudio, seekAudio, seekInBytes, mAudioPaused); after the loop it releases the track and the
 * file and posts mediaCompleteUpdate to the fragment's handler.
 */
package com.belneto.clearrecordV2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Thread that handles playback. Reads the audio file in chunks and writes them to an AudioTrack,
 * honouring the trim, zoom and cut selections and the playback speed.
 */
class EditModePlaybackThread extends Thread {

    final EditScreenFragment fragment;

    EditModePlaybackThread(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Urgent audio priority helps the writes keep up so the track does not run dry.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int sampleRate = fragment.currentRecordSession.getSampleRate();
        int channelCount = fragment.currentRecordSession.getNumberOfChannels();
        // Sized for a mono track, and the same size is passed to the stereo track below.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Holds the output of processtsm for one input chunk, with room for up to five chunks'
        // worth of bytes.
        byte[] tsmOutputBuffer = new byte[Constants.PLAYOUT_BUFFER_SIZE_BYTES * 5];
        // Created here and removed by deletetsm after the loop, so each run of this thread has its
        // own tsm state.
        fragment.createtsm(sampleRate, fragment.currentTsmSpeed);
        // Two times the sample rate, e.g. 88200 at 44100 Hz.
        fragment.skipLength = 2 * sampleRate;
        try {
            if (fragment.isWav) {
                fragment.playFile = new RandomAccessFile(fragment.currentRecordSession.getAudioFilePath(), "r");
            } else {
                // A non-wav file is played from a decoded temp file, which gets a wav header sized
                // from duration times rate times channels times 2 bytes.
                fragment.playFile = new RandomAccessFile(fragment.tempDecodedFilePath, "rw");
                // For example, 10 s at 44100 Hz and 2 channels gives 10 × 44100 × 2 × 2 =
                // 1,764,000 bytes of PCM for the header.
                fragment.decodedFileLength = (long) (fragment.currentRecordSession.getDuration() * sampleRate * channelCount * 2);
                fragment.addWavHeader(fragment.playFile, sampleRate, fragment.decodedFileLength);
            }
            fragment.fileLength = fragment.playFile.length();
            // Outside edit mode playback runs to the end of the file; in edit mode the end point
            // set by the range seek bar is kept.
            if(!fragment.isEditMode)
            	fragment.fileEndPoint = fragment.fileLength;
            fragment.playFile.seek(0);
            // Skipping the 44-byte wav header makes the first read start at PCM data; seeks later
            // in the loop use absolute file offsets.
            fragment.playFile.skipBytes(44);
        } catch (FileNotFoundException e) {
            // The editor closes, and this playback ends with it
            Log.e("EditScreenFragment", "Playback file not found");
            fragment.getActivity().finish();
            return;
        } catch (IOException e) {
            Log.e("EditScreenFragment", "Error seeking playback file");
            fragment.getActivity().finish();
            return;
        }

        // The channel layout follows channelCountCodec rather than the session's channel count
        // read above.
        if (2 == fragment.channelCountCodec) {
            fragment.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        } else {
            fragment.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        if (fragment.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            fragment.mAudioTrack.play();
        }
        // Counts bytes played; each loop compares it with its end point and resets it when
        // playback ends.
        fragment.fileReadIndex = 0;

        if (fragment.isTrimMode) {
            try {
                fragment.playFile.seek(fragment.trimStartPoint);
            } catch (IOException e) {
                Log.e("EditScreenFragment", "Error seeking file after audio selection");
            }
            // With trim mode on, both the file pointer and the index start at the trim start.
            fragment.fileReadIndex = fragment.trimStartPoint;
        }
        // In edit mode without cut, a start point past 0 becomes a pending seek that the loop
        // applies before its first read.
        if(fragment.isEditMode & !fragment.isCutMode){
            if(fragment.fileStartPoint > 0){
                fragment.seekAudio = true;
                fragment.seekInBytes = fragment.fileStartPoint;
            }
        }
        // Loop choice: neither trim nor cut uses the plain loop; trim with zoom and no cut uses
        // the zoom loop; any other trim case uses the trim loop; the cut loop runs only with cut
        // set and trim clear.
        if (!fragment.isTrimMode && !fragment.isCutMode) {
            while (fragment.playAudio) {
                try {
                    // Seek requests from other threads are applied only between chunks, so a seek
                    // takes effect at the next read.
                    if (fragment.seekAudio) {
                        fragment.playFile.seek(fragment.seekInBytes);
                        fragment.fileReadIndex = fragment.seekInBytes;
                        fragment.seekAudio = false;
                    }
                    // A negative read means end of file; the loop condition then stops after this
                    // pass, with the index reset to 0.
                    if (fragment.playFile.read(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES) < 0) {
                        fragment.playAudio = false;
                        fragment.fileReadIndex = 0;
                    }
                } catch (IOException e) {
                    Log.e("EditScreenFragment", "Error reading Playback file");
                }
                // Stops at the edit end point; the chunk just read is still written before the
                // loop condition ends playback.
                if(fragment.fileReadIndex >= fragment.fileEndPoint){
                    fragment.playAudio = false;
                    fragment.fileReadIndex = 0;
                }
                // A speed of 100 is normal rate and skips processtsm; the index always advances by
                // the input chunk size, not by the output size.
                if (fragment.currentTsmSpeed != 100) {
                    int maxsize = fragment.processtsm(fragment.fileDataBuffer,tsmOutputBuffer, sampleRate);
                    fragment.mAudioTrack.write(tsmOutputBuffer, 0, maxsize);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                } else {
                    fragment.mAudioTrack.write(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                }
                // Lock and wait while mAudioPaused is true
                synchronized (fragment.lockAudioThread) {
                    // Resuming needs mAudioPaused cleared and a notify on lockAudioThread; the
                    // while recheck keeps the thread waiting after interrupts or spurious wakeups.
                    while (fragment.mAudioPaused) {
                        try {
                            fragment.lockAudioThread.wait();
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                    }
                }
            }
        }else if(fragment.isZoomMode & !fragment.isCutMode){
            while (fragment.playAudio) {
                try {
                    if (fragment.seekAudio) {
                        fragment.playFile.seek(fragment.seekInBytes);
                        fragment.fileReadIndex = fragment.seekInBytes;
                        fragment.seekAudio = false;
                    }
                    if (fragment.playFile.read(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES) < 0) {
                        fragment.playAudio = false;
                        fragment.fileReadIndex = 0;
                    }
                } catch (IOException e) {
                    Log.e("EditScreenFragment", "Error reading Playback file");
                }
                // Ends at whichever comes first, the trim end or the edit end point, and leaves
                // the index at the trim start for the next run.
                if (fragment.fileReadIndex >= fragment.trimEndPoint || fragment.fileReadIndex >= fragment.fileEndPoint) {
                    fragment.playAudio = false;
                    fragment.fileReadIndex = fragment.trimStartPoint;
                }
                if (fragment.currentTsmSpeed != 100) {
                    int maxsize = fragment.processtsm(fragment.fileDataBuffer,tsmOutputBuffer, sampleRate);
                    fragment.mAudioTrack.write(tsmOutputBuffer, 0, maxsize);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                } else {
                    fragment.mAudioTrack.write(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                }
                // Lock and wait while mAudioPaused is true
                synchronized (fragment.lockAudioThread) {
                    while (fragment.mAudioPaused) {
                        try {
                            fragment.lockAudioThread.wait();
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                    }
                }
            }

        }else if (fragment.isTrimMode) {
            while (fragment.playAudio) {
                try {
                    if (fragment.seekAudio) {
                        fragment.playFile.seek(fragment.seekInBytes);
                        fragment.fileReadIndex = fragment.seekInBytes;
                        fragment.seekAudio = false;
                    }
                    if (fragment.playFile.read(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES) < 0) {
                        fragment.playAudio = false;
                        fragment.fileReadIndex = 0;
                    }
                } catch (IOException e) {
                    Log.e("EditScreenFragment", "Error reading Playback file");
                }
                // Only the trim end bounds this loop; the index goes back to the trim start when
                // it is reached.
                if (fragment.fileReadIndex >= fragment.trimEndPoint) {
                    fragment.playAudio = false;
                    fragment.fileReadIndex = fragment.trimStartPoint;
                }
                if (fragment.currentTsmSpeed != 100) {
                    int maxsize = fragment.processtsm(fragment.fileDataBuffer,tsmOutputBuffer, sampleRate);
                    fragment.mAudioTrack.write(tsmOutputBuffer, 0, maxsize);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                } else {
                    fragment.mAudioTrack.write(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                }
                // Lock and wait while mAudioPaused is true
                synchronized (fragment.lockAudioThread) {
                    while (fragment.mAudioPaused) {
                        try {
                            fragment.lockAudioThread.wait();
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                    }
                }
            }
        }else if(fragment.isCutMode){
            // The end is reset to the whole file because the cut loop plays everything except the
            // selection.
            fragment.fileEndPoint = fragment.fileLength;
            while(fragment.playAudio){
                try {
                    if (fragment.seekAudio) {
                        fragment.playFile.seek(fragment.seekInBytes);
                        fragment.fileReadIndex =fragment.seekInBytes;
                        fragment.seekAudio = false;
                    }
                    if (fragment.playFile.read(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES) < 0) {
                        fragment.playAudio = false;
                        fragment.fileReadIndex = 0;
                    }
                    // Skips the cut region: e.g. with cutStartPoint 100000 and cutEndPoint 300000,
                    // an index of 100000 moves the file pointer and index to 300000, so the next
                    // read starts after the cut.
                    if(fragment.cutStartPoint <= fragment.fileReadIndex && fragment.fileReadIndex <= fragment.cutEndPoint){
                    	fragment.playFile.seek(fragment.cutEndPoint);
                        fragment.fileReadIndex = fragment.cutEndPoint;
                    }
                } catch (IOException e) {
                    Log.e("EditScreenFragment", "Error reading Playback file");
                }

                // Reaching the file length ends playback and leaves the index at 0.
                if(fragment.fileReadIndex >= fragment.fileEndPoint){
                	fragment.playAudio = false;
                    fragment.fileReadIndex = 0;
                }
                if (fragment.currentTsmSpeed != 100) {
                    int maxsize = fragment.processtsm(fragment.fileDataBuffer,tsmOutputBuffer, sampleRate);
                    fragment.mAudioTrack.write(tsmOutputBuffer, 0, maxsize);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                } else {
                    fragment.mAudioTrack.write(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                }
                // Lock and wait while mAudioPaused is true
                synchronized (fragment.lockAudioThread) {
                    while (fragment.mAudioPaused) {
                        try {
                            fragment.lockAudioThread.wait();
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                    }
                }
            }
        }
        // For non-wav files the codec is freed here and flagged so it is created again before the
        // next playback.
        if (!fragment.isWav) {
            fragment.freeCodec();
            fragment.recreateCodec = true;
        }
        fragment.deletetsm();
        fragment.seekInBytes = 0;
        fragment.seekAudio = false;
        fragment.mAudioPaused = false;
        // Flush and release come before nulling the track, so other code sees null only after the
        // track is released.
        fragment.mAudioTrack.flush();
        fragment.mAudioTrack.release();
        fragment.mAudioTrack = null;
        try {
            fragment.playFile.close();
        } catch (IOException e) {
            Log.e("EditScreenFragment", "Error closing/seeking playback file");
        }
        // The completion update runs through the fragment's handler, not on this playback thread.
        fragment.handler.post(fragment.mediaCompleteUpdate);
    }
}
