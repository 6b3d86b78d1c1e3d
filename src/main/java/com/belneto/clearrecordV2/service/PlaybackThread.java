/*
 * Plays a recorded session on a background thread by reading the service's open file and writing
 * 16-bit PCM to an AudioTrack that is created on first use. WAV data is read in fixed blocks and
 * either written directly or first passed through service.processtsm when the speed is not 100.
 * AAC data is split into ADTS frames using a second handle on the file, decoded with the service's
 * MediaCodec, and then written in the same two ways. The loop shares state with the service: seek
 * requests, read positions, the pause flag and lock, and isAudioPlaying, which ends the loop.
 * Afterwards it frees the codec, releases the track, closes both files and posts the completion
 * runnable to the service's handler.
 */
package com.belneto.clearrecordV2.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds only the service reference; every file handle, codec, flag and position it uses lives on
 * that service and must be set up before start.
 */
class PlaybackThread extends Thread {

    private static final String TAG = "ServicePlayBack";
    /**
     * Bytes per WAV read and per time-stretch block; at 16-bit mono that is 512 samples.
     */
    private static final int BUFFER_SIZE = 1024;

    PlaybackThread(PlayBackService playBackService) {
        this.service = playBackService;
    }

    @Override
    public void run() {
        // Urgent audio priority, so that writes to the track keep up
        // and playback does not stutter.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        AudioTrack audioTrack = null;
        // Decoded AAC PCM is appended here after any remainder of fewer than 1024 bytes carried
        // over from the previous frame.
        byte[] decodedQueue = new byte[BUFFER_SIZE * 5 + 10];
        byte[] processedRawQueue = new byte[BUFFER_SIZE * 5];
        byte[] tsmInputBlock = new byte[BUFFER_SIZE];
        int sampleRate = service.recordSession.getSampleRate();
        // This size is used for every track built below, including the stereo AAC track, and is
        // computed for mono output.
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // count is the number of leftover bytes carried in decodedQueue between AAC frames; offset
        // is where the next decoded bytes are appended and, while draining, where the next block
        // starts.
        int count = 0, offset = 0;
        service.isAudioPlaying = true;
        service.showNotification();
        // The time-stretcher is created and set to the current speed before any block reaches
        // processtsm.
        service.createtsm(sampleRate, service.currentTsmSpeed);
        service.controltsm(service.currentTsmSpeed);

        if (service.recordSession.getFormat().equalsIgnoreCase("aac")) {
            service.info = new MediaCodec.BufferInfo();
            // The codec is prepared only when flagged; the flag is set again after the loop frees
            // the codec, so each later AAC run gets a fresh one.
            if (service.recreateCodec) {
                service.prepareCodec();
                service.recreateCodec = false;
            }
        }
        while (service.isAudioPlaying) {
            if ((service.recordSession.getFormat().equalsIgnoreCase("wav"))) {
                if (audioTrack == null) {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                    // A newly built track is in the stopped state, so play() is called here once.
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                            audioTrack.play();
                        }
                    }
                }
                try {
                    // On a seek, both read positions are reset before the read, so the block read
                    // next starts at the new offset.
                    if (service.seekAudio) {
                        service.playFile.seek(service.seekInBytes);
                        service.fileReadIndex = service.seekInBytes;
                        service.fileReadIndexWav = service.seekInBytes;
                        service.seekAudio = false;
                    }
                    service.playFile.read(service.fileDataBuffer, 0, BUFFER_SIZE);
                } catch (IOException e) {
                    Log.e(TAG, "Error reading Playback file");
                }
                // The end test uses fileReadIndex rather than the count returned by read. With
                // fileLength 2500, blocks at 0, 1024 and 2048 are written; the index then reaches
                // 3072 and the loop ends without writing that last read.
                if (service.fileReadIndex >= service.fileLength) {
                    service.isAudioPlaying = false;
                    break;
                } else {
                    // A speed of 100 plays unchanged; other speeds go through processtsm, whose
                    // return value is the byte count to write.
                    if (service.currentTsmSpeed != 100) {
                        int samplesLength = service.processtsm(service.fileDataBuffer, processedRawQueue, sampleRate);
                        audioTrack.write(processedRawQueue, 0, samplesLength);
                    } else {
                        audioTrack.write(service.fileDataBuffer, 0, BUFFER_SIZE);
                    }
                    service.fileReadIndex += BUFFER_SIZE;
                    service.fileReadIndexWav += BUFFER_SIZE;
                }

            } else if ((service.recordSession.getFormat().equalsIgnoreCase("aac"))) {
                int frameLength = 0;
                int outIndex;
                try {
                    if (service.seekAudio) {
                        // Scans from the seek point for 0xFF followed by a byte whose top four
                        // bits are set (the 12-bit ADTS sync). tempFileReadIndex counts every byte
                        // consumed, so after a match it sits 2 past the header start.
                        long tempFileReadIndex = service.seekInBytes;

                        // Scan forward to the next ADTS sync word
                        service.playFileDup.seek(service.seekInBytes);
                        while (true) {
                            int data = service.playFileDup.readUnsignedByte();
                            tempFileReadIndex++;
                            if (255 == data) {
                                data = service.playFileDup.readUnsignedByte();
                                tempFileReadIndex++;
                                if ((data & 0xf0) == 0xf0) {
                                    service.seekAudio = false;
                                    break;
                                }
                            }

                            // Limits the scan to the file; reading past the end throws
                            // EOFException, which the IOException handler turns into end of
                            // playback.
                            if (tempFileReadIndex > service.fileLength) {
                                break;
                            }
                        }
                        // Skipping one more byte leaves playFileDup on header byte 3, the same
                        // place the skipBytes(3) branch reaches, while playFile is put back on the
                        // header start so the whole frame is read.
                        service.fileReadIndex = tempFileReadIndex;
                        service.playFileDup.skipBytes(1);
                        service.playFile.seek(service.fileReadIndex - 2);
                        // Estimates the matching PCM position by proportion: a header at byte 5000
                        // of a 10000-byte file with tempWavFileLength 80000 gives 40000.
                        service.fileReadIndexWav = (long) (service.tempWavFileLength * (((float) (service.fileReadIndex - 2) / service.fileLength)));
                    } else {
                        // Without a seek, playFileDup already sits on the next header, because the
                        // previous pass skipped past the rest of the frame.
                        service.playFileDup.skipBytes(3);
                    }

                    // 13-bit frame length from the ADTS header
                    frameLength = (service.playFileDup.readUnsignedByte() & 0x03) << 11;
                    frameLength += service.playFileDup.readUnsignedByte() << 3;
                    frameLength += (service.playFileDup.readUnsignedByte() & 0xe0) >> 5;
                    // Six header bytes have been consumed (3 skipped, 3 read), and the length
                    // includes the header, so this lands on the next frame's header.
                    service.playFileDup.skipBytes(frameLength - 6);
                } catch (IllegalArgumentException e) {

                } catch (IOException e) {
                    // No further frame, as after a seek into the last bytes: the playback ends
                    service.fileReadIndex = service.fileLength;
                }

                try {
                    // playFile is on the header start, so this reads the complete frame, header
                    // included, which is what the decoder is given.
                    service.playFile.read(service.fileDataBuffer, 0, frameLength);
                } catch (IOException e) {
                    Log.e(TAG, "Error reading Playback file");
                }
                if (service.fileReadIndex >= service.fileLength) {
                    service.isAudioPlaying = false;
                    break;
                } else {
                    service.fileReadIndex += frameLength;
                    int queuedBytes;
                    int samplesLength;

                    decoding:
                    try {
                        // A timeout of -1 blocks until an input buffer is free.
                        int bufferIndex = service.mAudioCodec.dequeueInputBuffer(-1);
                        if (bufferIndex >= 0) {
                            ByteBuffer inputBuffer = service.codecInputBuffers[bufferIndex];
                            inputBuffer.clear();
                            // The whole fileDataBuffer is copied, but only its first frameLength
                            // bytes are queued to the codec.
                            inputBuffer.put(service.fileDataBuffer);
                            if (-1 == frameLength) {
                                System.out.println("End of file");
                            }
                            service.mAudioCodec.queueInputBuffer(bufferIndex, 0, frameLength, 0, 0);
                        }

                        // Waits up to 3000 microseconds for decoded output.
                        outIndex = service.mAudioCodec.dequeueOutputBuffer(service.info, 3000);
                        if (outIndex >= 0) {

                            // Any nonzero flag releases the buffer unplayed; continue restarts the
                            // outer loop and skips the pause check for that pass.
                            if (service.info.flags != 0) {
                                service.mAudioCodec.releaseOutputBuffer(outIndex, false);
                                continue;
                            }
                            ByteBuffer outBuffer = service.codecOutputBuffers[outIndex];
                            outBuffer.position(service.info.offset);
                            outBuffer.limit(service.info.offset + service.info.size);
                            // info.size is the byte count of decoded PCM for this frame.
                            outBuffer.get(service.fileDataDecoderBuffer, 0, service.info.size);
                            outBuffer.clear();
                            service.mAudioCodec.releaseOutputBuffer(outIndex, false);

                        } else if ((service.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.e(TAG, "Config buffer received");
                            // Each break decoding leaves the labeled try and plays nothing for
                            // this pass; the queued frame's output may come out on a later
                            // dequeue.
                            break decoding;

                        } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outIndex) {
                            Log.e(TAG, "Output buffers changed");
                            // The cached output array is refreshed, since later indices refer to
                            // the new buffers.
                            service.codecOutputBuffers = service.mAudioCodec.getOutputBuffers();
                            break decoding;
                        } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {
                            Log.e(TAG, "Input format changed");
                            break decoding;
                        } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outIndex) {
                            Log.e(TAG, " Try again later ");
                            break decoding;
                        }

                        else {
                            Log.e(TAG, "Res value: " + outIndex + " Decoding error ");
                            break decoding;
                        }

                        if (service.currentTsmSpeed == 100) {

                            if (audioTrack == null) {
                                // The track's channel layout follows the codec's output format,
                                // read once when the track is first built.
                                service.channelCountCodec = service.mAudioCodec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                if (1 == service.channelCountCodec) {
                                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                            AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                                } else {
                                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                                            AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                                }
                                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                        audioTrack.play();
                                    }
                                }
                            }
                            audioTrack.write(service.fileDataDecoderBuffer, 0, service.info.size);
                            // Advances by a fixed 2048 bytes per decoded frame, independent of
                            // info.size.
                            service.fileReadIndexWav += (BUFFER_SIZE * 2);

                        } else {

                            // Queue decoded PCM and feed the time-stretcher in fixed-size blocks
                            for (int i = 0; i < service.info.size; i++) {
                                decodedQueue[offset++] = service.fileDataDecoderBuffer[i];
                            }

                            // Leftover plus new bytes: 300 carried and 2048 decoded give 2348, so
                            // two 1024-byte blocks are processed and 300 remain.
                            queuedBytes = service.info.size + count;
                            offset = 0;

                            try {
                                while (true) {

                                    // Full blocks are drained while at least 1024 bytes are
                                    // queued; a shorter remainder is moved to the front.
                                    if (queuedBytes >= BUFFER_SIZE) {
                                        int blockIndex = 0;
                                        for (int bufferCounter = offset; bufferCounter < offset + BUFFER_SIZE; bufferCounter++, blockIndex++) {
                                            tsmInputBlock[blockIndex] = decodedQueue[bufferCounter];
                                        }
                                        // Each full block is stretched on its own and written at
                                        // once.
                                        samplesLength = service.processtsm(tsmInputBlock, processedRawQueue, sampleRate);

                                        if (audioTrack == null) {
                                            service.channelCountCodec = service.mAudioCodec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                            if (1 == service.channelCountCodec) {
                                                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                                        AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                                            } else {
                                                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                                                        AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                                            }
                                            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                                    audioTrack.play();
                                                }
                                            }
                                        }
                                        audioTrack.write(processedRawQueue, 0, samplesLength);

                                        offset += BUFFER_SIZE;
                                        queuedBytes = queuedBytes - BUFFER_SIZE;
                                        service.fileReadIndexWav += BUFFER_SIZE;
                                    } else if (0 == queuedBytes) {
                                        count = queuedBytes;
                                        offset = 0;
                                        break;
                                    } else {
                                        // Move the leftover bytes to the front; the next frame is appended after them
                                        int arrayIndex = 0;
                                        for (int i = offset; i < offset + queuedBytes; i++, arrayIndex++) {
                                            decodedQueue[arrayIndex] = decodedQueue[i];
                                        }
                                        count = queuedBytes;
                                        // Setting offset to the remainder length makes the next
                                        // frame's bytes land directly after the moved leftover.
                                        offset = queuedBytes;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // On failure the unprocessed count is kept, but offset is left
                                // where the loop stopped.
                                count = queuedBytes;
                                Log.e(TAG, "Exception thrown while queueing input buffer");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception thrown while queueing input buffer");
                    }

                }
            }
            // While paused, the thread waits on lockAudioThread; whoever clears mAudioPaused must
            // notify on this same lock. An interrupt is printed and the flag is checked again.
            synchronized (service.lockAudioThread) {
                while (service.mAudioPaused) {
                    try {
                        service.lockAudioThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // The flag makes the next AAC run prepare a new codec before decoding.
        if ((service.recordSession.getFormat().equalsIgnoreCase("aac"))) {
            service.freeCodec();
            service.recreateCodec = true;
        }
        try {
            // If no track was ever built, for example when an AAC file ends before any output,
            // audioTrack is null and the exception is caught here.
            audioTrack.flush();
            audioTrack.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            service.playFile.close();
            service.playFileDup.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted only after the files are closed; it runs on the handler's thread, not on this
        // one.
        service.handler.post(service.mediaCompleteUpdate);
    }

    private final PlayBackService service;
}
