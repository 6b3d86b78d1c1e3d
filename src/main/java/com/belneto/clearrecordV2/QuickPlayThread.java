/*
 * Plays the fragment's current record session on its own audio thread, reading from the fragment's
 * open file handles and writing PCM to an AudioTrack. WAV data goes to the track in fixed-size
 * chunks. AAC data is split into ADTS frames, fed through the fragment's MediaCodec decoder, and
 * the decoded output is written to the track. The loop runs while fragment.playAudio stays true,
 * and other code can clear it to stop playback. On exit the thread frees the codec, releases the
 * track, closes both files and posts mediaCompleteUpdate to the fragment's handler.
 */
package com.belneto.clearrecordV2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

class QuickPlayThread extends Thread {

    final PlayListFragment fragment;

    QuickPlayThread(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        fragment.mAnalyticsApplication.reportEvent("Recording played", "Quick play");
        int sampleRate = fragment.currentRecordSession.getSampleRate();
        // This is the smallest stream buffer the platform accepts for this rate as 16-bit mono;
        // every track created below uses it, the stereo one included.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
        fragment.mAudioTrack = null;
        if(fragment.currentRecordSession.getFormat().equalsIgnoreCase("aac"))
        {
            fragment.info = new MediaCodec.BufferInfo();
            // The codec is prepared only when the previous run freed it; the cleanup after the
            // loop sets recreateCodec back to true.
            if(fragment.recreateCodec) {
                fragment.prepareCodec();
                fragment.recreateCodec = false;
            }
        }
        fragment.playAudio = true;
        while (fragment.playAudio) {
            if(fragment.currentRecordSession.getFormat().equalsIgnoreCase("wav")){
                try {
                    // Each pass reads one chunk of PLAYOUT_BUFFER_SIZE_BYTES. fileReadIndex
                    // advances by that fixed size, so playback stops on the first pass where the
                    // index has reached fileLength.
                    fragment.playFile.read(fragment.fileDataBuffer, 0, Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                } catch (IOException e1) {
                    Log.e("PlayListFragment", "Error reading Playback file");
                }
                if(fragment.fileReadIndex < fragment.fileLength){

                    // The track is created lazily on the first chunk and then reused; play() is
                    // called only when it initialized and is not already playing.
                    if(fragment.mAudioTrack==null) {
                        fragment.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,minBufferSize,AudioTrack.MODE_STREAM);
                        if (fragment.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && fragment.mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            fragment.mAudioTrack.play();
                        }
                    }

                    fragment.mAudioTrack.write(fragment.fileDataBuffer, 0 , Constants.PLAYOUT_BUFFER_SIZE_BYTES);
                    fragment.fileReadIndex += Constants.PLAYOUT_BUFFER_SIZE_BYTES;
                }else{
                    fragment.playAudio = false;
                }
            }else if(fragment.currentRecordSession.getFormat().equalsIgnoreCase("aac"))
            {

                int howManyBytes = 0;
                // Frame length from the ADTS header
                try {
                    // An ADTS header stores the 13-bit frame length, header included, across bytes
                    // 3 to 5: the low 2 bits of byte 3, all of byte 4 and the top 3 bits of byte
                    // 5. For bytes 0x00, 0x2E, 0x60 this gives 0 + 46*8 + 3 = 371. Six header
                    // bytes have been consumed by then, so skipping length minus 6 leaves
                    // playFileDup at the next frame's header.
                    fragment.playFileDup.skipBytes(3);
                    howManyBytes = (fragment.playFileDup.readUnsignedByte() & 3) << 11;
                    howManyBytes += fragment.playFileDup.readUnsignedByte() << 3;
                    howManyBytes += (fragment.playFileDup.readUnsignedByte() & 0xE0) >> 5;
                    fragment.playFileDup.skipBytes(howManyBytes - 6);
                } catch (IllegalArgumentException e) {

                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                }

                try {
                    // playFile reads howManyBytes, the whole frame including its header, so both
                    // file handles advance by the same count on each pass.
                    fragment.playFile.read(fragment.fileDataBuffer, 0, howManyBytes);
                } catch (IOException e1) {
                    Log.e("PlayListFragment", "Error reading Playback file");
                }

                if(fragment.fileReadIndex < fragment.fileLength){
                    fragment.fileReadIndex = fragment.fileReadIndex + howManyBytes;
                    try
                    {
                        // A timeout of -1 blocks until the decoder frees an input buffer.
                        int inputBufIndex = fragment.mAudioCodec.dequeueInputBuffer(-1);
                        if (inputBufIndex >= 0) {
                            ByteBuffer dstBuf = fragment.codecInputBuffers[inputBufIndex];
                            dstBuf.clear();
                            dstBuf.put(fragment.fileDataBuffer);

                            if (howManyBytes == -1) {
                                System.out.println("End of file");
                            }
                            // The whole fileDataBuffer was copied in, but only its first
                            // howManyBytes are handed to the codec as this frame.
                            fragment.mAudioCodec.queueInputBuffer(
                                    inputBufIndex,
                                    0 ,
                                    howManyBytes,
                                    0,
                                    0);

                        }
                        // This waits up to 3000 microseconds for decoded output; a negative result
                        // is one of the INFO_ codes handled in the branches below.
                        int outputBufIndex = fragment.mAudioCodec.dequeueOutputBuffer(fragment.info, 3000);

                        if (outputBufIndex >= 0) {
                            // A buffer with any flag set goes back to the codec unplayed, and the
                            // loop restarts with the next frame.
                            if(fragment.info.flags != 0) {
                                fragment.mAudioCodec.releaseOutputBuffer(outputBufIndex, false);
                                continue;
                            }
                            ByteBuffer buf = fragment.codecOutputBuffers[outputBufIndex];
                            buf.position(fragment.info.offset);
                            buf.limit(fragment.info.offset + fragment.info.size);
                            buf.get(fragment.fileDataDecoderBuffer, fragment.info.offset, fragment.info.size);
                            buf.clear();
                            fragment.mAudioCodec.releaseOutputBuffer(outputBufIndex, false);

                            // The track waits for the first decoded buffer because only then does
                            // the codec's output format give the channel count. One channel gives
                            // a mono track and any other count a stereo one.
                            if(fragment.mAudioTrack == null) {
                                fragment.channelCountCodec  = fragment.mAudioCodec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                if(1 == fragment.channelCountCodec) {
                                    fragment.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,minBufferSize,AudioTrack.MODE_STREAM);
                                }
                                else {
                                    fragment.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT,minBufferSize,AudioTrack.MODE_STREAM);
                                }
                                if (fragment.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && fragment.mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                                    fragment.mAudioTrack.play();
                                }
                            }
                            fragment.mAudioTrack.write(fragment.fileDataDecoderBuffer, 0, fragment.info.size);

                        } else if ((fragment.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.e("PlayListFragment", "Config buffer received");
                        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.e("PlayListFragment", "Output buffers changed");
                            fragment.codecOutputBuffers = fragment.mAudioCodec.getOutputBuffers();
                        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Log.e("PlayListFragment", "Input format changed");
                        } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER ) {
                            Log.e("PlayListFragment", " Try again later ");
                        } else {
                            Log.e("PlayListFragment", "Res value: " + outputBufIndex + " Decoding error ");
                        }

                    } catch (Exception e) {
                        Log.e("PlayListFragment", "Exception thrown while queueing input buffer");
                    }

                }else{
                    fragment.playAudio = false;
                }
            }
        }
        // Freeing the codec and raising recreateCodec makes the next run prepare a fresh decoder.
        if(fragment.currentRecordSession.getFormat().equalsIgnoreCase("aac"))
        {
            fragment.freeCodec();
            fragment.recreateCodec = true;
        }
        // Exceptions are swallowed here, including the one raised when no track was ever created
        // because the loop ended before the first write.
        try {
            fragment.mAudioTrack.flush();
            fragment.mAudioTrack.release();
            fragment.mAudioTrack = null;

        }catch (Exception e){

        }
        try {
            fragment.playFile.close();
            fragment.playFileDup.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posting through the handler runs the completion update on the handler's thread instead
        // of this audio thread.
        fragment.handler.post(fragment.mediaCompleteUpdate);

    }
}
