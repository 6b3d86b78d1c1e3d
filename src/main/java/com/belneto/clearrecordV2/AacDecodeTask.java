/*
 * Decodes the session's ADTS AAC recording into raw PCM in the fragment's temp file on a
 * background thread, then starts loading the waveform from that file. onPreExecute shows the
 * loading UI. doInBackground walks the recording one ADTS frame at a time, with one file handle
 * parsing each header's frame length while a second reads the same bytes, feeds each frame to a
 * MediaCodec decoder and appends the decoded buffers to the temp file. onPostExecute passes the
 * file to WaveformLoadTask. The fragment's tempWavBeingGenerated, isTempWavGenerated, fileLength
 * and channelCountCodec fields are set here for the fragment to read.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.belneto.clearrecordV2.utils.CRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/*
 * Decode the AAC frames and write the decoded PCM data into a temp file.
 */
class AacDecodeTask extends AsyncTask<Void, Void, Void>{
	byte[] dataQueue = new byte[32768];
	short minVal = 32467;
	short maxVal = -32767;
	int sampleIndex = 0;
    int indexThreshold;
	byte[] minMaxCalcData;
	int chunkLength;
	int readIndex = 0;
	int writeIndex = 0;
	int writeIndexCalcData = 0;
	int numBytesToBeRead = 0;
	short tempVal;
	ProgressDialog loadingDialog; 
	final EditScreenFragment fragment;	
	
	AacDecodeTask(EditScreenFragment fragment) {
		this.fragment = fragment;
        // Last index at which a min/max pair can still start in the fragment's array, e.g. an
        // array of 700 shorts gives 698.
        indexThreshold = fragment.minMaxValuePairs.length - 2;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	
		// Cleared here and set again at the start of doInBackground, so it reads true only while
		// the decode is actually running.
		fragment.tempWavBeingGenerated = false;
		
		// The dialog exists only when needsProgressDialog is set, and onPostExecute dismisses it
		// under the same check.
		if(fragment.needsProgressDialog){
			loadingDialog = new ProgressDialog(fragment.getActivity()); 
			loadingDialog.setMessage("Loading..."); 
			loadingDialog.setCancelable(false); 
			loadingDialog.show(); 
		}
		if(fragment.firstTimePlay){
			fragment.progressBar.setVisibility(View.VISIBLE);	
		}				
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		fragment.tempWavBeingGenerated = true;
		fragment.isTempWavGenerated = false;
		 
		//Increase the priority of the read thread
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

	    RandomAccessFile processedFile = null;
	    // "rw" mode does not truncate an existing file, so the old temp file is deleted first;
	    // otherwise bytes from a longer earlier decode would stay past the new end and be counted
	    // in fileLength.
	    new File(fragment.tempDecodedFilePath).delete();
	    try {
			processedFile = new RandomAccessFile(fragment.tempDecodedFilePath, "rw");
		} catch (FileNotFoundException e1) {
			Log.e("EditScreenFragment", "Error opening temp file for decode");
			// Without a temp file there is nothing to decode into: the task ends as cancelled
			cancel(false);
			return null;
		}
	    long totalNumBytesRead = 0;
	    int frame_size;
	    // Holds one whole ADTS frame, header included; each frame must fit in these 1920 bytes.
	    byte[] piece_of_aac = new byte[1920];
	    byte[] outputDataByteArray = new byte[8192];
	    int return_size_of_pcm;

	    MediaCodec decoder = null;
	    MediaExtractor extractor = null;
	    ByteBuffer[] decoderInputBuffers = null;
	    ByteBuffer[] decoderOutputBuffers = null;
	    ByteBuffer inputBuffer;
	    ByteBuffer outputBuffer;
	    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	    
	    int sampleRate = fragment.currentRecordSession.getSampleRate();
	    int bitRate = fragment.currentRecordSession.getBitRate();
	    
	    MediaFormat outputFormat = new MediaFormat();
        outputFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The session's bit rate is scaled by 1024, e.g. 64 becomes 65536.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1024);
        // The ADTS flag makes the decoder take each frame with its header, which is why whole
        // frames are read from aacFile.
        outputFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);

        if(sampleRate == Constants.SAMPLE_RATE_16KHZ){
        	outputFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        }else if(sampleRate == Constants.SAMPLE_RATE_32KHZ){
        	outputFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        }else if(sampleRate == Constants.SAMPLE_RATE_44KHZ){
        	outputFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        }else if(sampleRate == Constants.SAMPLE_RATE_48KHZ){
        	outputFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        }
        
        // Obtain the MediaCodec from the format.
        String mimeType = outputFormat.getString(MediaFormat.KEY_MIME);
        try{
            decoder = MediaCodec.createDecoderByType(mimeType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				CRLog.d("EditScreenFragment", "Codec name : " +  decoder.getName());
			}
        }
        catch(Exception e){
        	e.printStackTrace();
        	// Without a decoder the task ends as cancelled
        	cancel(false);
        	return null;
        }

        try{
            decoder.configure(outputFormat, null, null, 0);
        }
        catch(IllegalStateException e){
        }

	    try{
	        decoder.start();
	        decoderInputBuffers = decoder.getInputBuffers();
	        decoderOutputBuffers = decoder.getOutputBuffers();
	    } catch(IllegalStateException e) {
	        e.printStackTrace();
	    }
	    
	    try {
	    	//To read from the audio file
			RandomAccessFile aacFile = new RandomAccessFile(fragment.currentRecordSession.getAudioFilePath(),
					"r");
			
			// A second handle on the same file keeps its own position, so headers can be parsed
			// ahead without moving aacFile.
			RandomAccessFile adtsHeaderFile = new RandomAccessFile(fragment.currentRecordSession.getAudioFilePath(),
					"r");
			
			long filelen = aacFile.length();
			
			boolean isCancelled = false;
			while(!isCancelled) {
				minVal = Short.MAX_VALUE; //Reset minVal before each iteration
				maxVal = -Short.MAX_VALUE; //Reset maxVal before each iteration
                numBytesToBeRead = 0;
				writeIndexCalcData = 0;
				frame_size = 0;
				
				try{
					//Read the frame length from the ADTS header
					adtsHeaderFile.skipBytes(3);
					// The 13-bit frame length spans header bytes 3 to 5: the low 2 bits of byte 3,
					// all of byte 4, then the top 3 bits of byte 5. For example, bytes 0x00, 0x2E
					// and 0x60 give 0 + 368 + 3 = 371.
					frame_size = adtsHeaderFile.readUnsignedByte();
					frame_size = (frame_size&0x03) <<11;
					frame_size = frame_size + (adtsHeaderFile.readUnsignedByte()<<3);
					frame_size = frame_size +  ((adtsHeaderFile.readUnsignedByte()&0xE0)>>5);
					// Six header bytes are already consumed, so skipping frame_size - 6 leaves
					// this handle on the next frame's header; the length counts the header too.
					adtsHeaderFile.skipBytes(frame_size-6);
				} catch(IllegalArgumentException e){
					
				} catch(java.io.IOException iioe){
					
				}
				
				Log.d("EditScreenFragment", "Size to Read " + frame_size);
				
				try {
					// Reads the same frame, header included, so aacFile stays in step with
					// adtsHeaderFile.
					aacFile.read(piece_of_aac,0, frame_size);
				} catch (IOException ex) {
					Log.e("EditScreenFragment", "Error reading Playback file");
				}
				// Frames are counted until their sizes sum to the file length; with a 742-byte
				// file of two 371-byte frames, the total reaches 742 and the next pass breaks.
				if(totalNumBytesRead < filelen) {
					  totalNumBytesRead = totalNumBytesRead + frame_size;

					  try{
				        // A timeout of -1 blocks until an input buffer is free.
				        int ix = decoder.dequeueInputBuffer(-1);
				        if (ix >= 0) {
				          inputBuffer = decoderInputBuffers[ix];
				          inputBuffer.clear();
				          // The whole 1920-byte array is copied, but only the first frame_size
				          // bytes are queued as input.
				          inputBuffer.put(piece_of_aac);
				          if(-1 == frame_size){
				        	  System.out.println("End of file");
				        	  break;
				          }
				          else{
				        	  decoder.queueInputBuffer(ix, 0, frame_size, 0, 0);
				          }
				        }

				        // Get output from the decoder, if possible.
				        int ox = decoder.dequeueOutputBuffer(bufferInfo, 3000);
				        if(ox >= 0) {
				        	// Buffers carrying any flag are released without writing them to the
				        	// file; continue also skips this pass's cancellation check.
				        	if(bufferInfo.flags != 0){
				                decoder.releaseOutputBuffer(ox, false);
				                continue;
				        	}
				            else{
				                outputBuffer = decoderOutputBuffers[ox];
				                // Position and limit restrict the read to the valid PCM region
				                // that bufferInfo describes.
				                outputBuffer.position(bufferInfo.offset);
				                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
				                return_size_of_pcm = bufferInfo.size;
				           
				                outputBuffer.get(outputDataByteArray, 0, bufferInfo.size);
				                outputBuffer.clear();
				                decoder.releaseOutputBuffer(ox, false);

				                processedFile.write(outputDataByteArray, 0
								, return_size_of_pcm);
				            }
				        } else {
				        	if(ox == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
				                // Output buffers have changed, use the new decoderOutputBuffers.
				                Log.e("EditScreenFragment", "Output buffers changed");
				                // Indices from dequeueOutputBuffer refer to the new array from now
				                // on, so the cached array must be replaced.
				                decoderOutputBuffers = decoder.getOutputBuffers();
				        	}
				            else if(ox == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				                Log.e("EditScreenFragment", "Input format changed");
				            else if(ox == MediaCodec.INFO_TRY_AGAIN_LATER)
				                Log.e("EditScreenFragment", " Try again later ");
				            else
				                Log.e("EditScreenFragment", "Res value: " +ox+ " Decoding error ");
				            }

				        }catch(Exception e) {
				        	 Log.e("EditScreenFragment", "Exception thrown while queueing input buffer");
						}

					  // Cancellation is polled once per frame, so a cancel takes effect after the
					  // current frame.
					  isCancelled = isCancelled();
					  if(isCancelled){
						  Log.e("EditScreenFragment", "Retrieve AAC audio task cancelled");
					  }
				} else {
					break;
				}
			}
			// End of stream: the frames still in the decoder are written too
			if(!isCancelled) {
				// An empty input buffer flagged END_OF_STREAM tells the decoder no more frames
				// follow, so it can flush what it still holds.
				decoder.queueInputBuffer(decoder.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				int ox = 0;
				// Drains until a buffer carries the END_OF_STREAM flag or a 10000-microsecond wait
				// returns nothing.
				while((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && ox != MediaCodec.INFO_TRY_AGAIN_LATER) {
					ox = decoder.dequeueOutputBuffer(bufferInfo, 10000);
					if(ox >= 0) {
						decoderOutputBuffers[ox].position(bufferInfo.offset);
						decoderOutputBuffers[ox].get(outputDataByteArray, 0, bufferInfo.size);
						decoder.releaseOutputBuffer(ox, false);
						processedFile.write(outputDataByteArray, 0, bufferInfo.size);
					} else if(ox == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						decoderOutputBuffers = decoder.getOutputBuffers();
					}
				}
			}
			// The decoded PCM size, read once all buffers are written.
			fragment.fileLength = processedFile.length();
			if(decoder != null){
				MediaFormat format = decoder.getOutputFormat();
				// The channel count reported by the decoder's output format, which can differ from
				// the one requested.
				fragment.channelCountCodec = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				CRLog.d("EditScreenFragment", "num of channels ===== "+fragment.channelCountCodec);
				decoder.stop();
				decoder.release();
			}
			if(extractor != null){
				extractor.release();
    		}
			aacFile.close();
			adtsHeaderFile.close();
			processedFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.e("EditScreenFragment", "Finished reading aac file");		
		/*Load the waveform from the decoded file*/
		new WaveformLoadTask(fragment).execute(fragment.tempDecodedFilePath);

		// Set only when the task finishes without being cancelled, since onPostExecute does not
		// run after a cancel.
		fragment.isTempWavGenerated = true;
	    
	    if(fragment.needsProgressDialog){
			loadingDialog.dismiss();
			// Cleared so later decodes for this fragment run without a dialog.
			fragment.needsProgressDialog = false;
		}
	}
}
