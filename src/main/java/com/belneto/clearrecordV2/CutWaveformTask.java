package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * To Generate the waveform for cut audio
 */
class CutWaveformTask extends AsyncTask<String, Short, Void> {
	final EditScreenFragment fragment;
	
	CutWaveformTask(EditScreenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(String... params) {
		/* Variables for file read (Progressive Read PCM)*/
		int audioTruncateSize = fragment.cutMinMaxPairs.length;

		int maxIndex = audioTruncateSize - 2; //To detect when required data is obtained

		int totalBytesRead = 0;
		int chunkSize;
		short minVal;
		short maxVal;
		byte[] minMaxCalcData; //Buffer to hold the audio read for calculating min max
		
		int arrayIndex = 0;
		
		try {			
			RandomAccessFile audioFile = new RandomAccessFile(params[0], "r");

			chunkSize = (int)(fragment.cutFileLength / 350.0);
			
			if(chunkSize % 2 != 0){
				chunkSize = chunkSize + 1;
			}
			
			minMaxCalcData = new byte[chunkSize];
			
			while(totalBytesRead < fragment.cutStartPoint){
				minVal = Short.MAX_VALUE;//Set starting point to max value that short can accommodate
				maxVal = -Short.MAX_VALUE;//Set starting point to min value that short can accommodate
				short tempVal = 0; 
				
				totalBytesRead = totalBytesRead + audioFile.read(minMaxCalcData);
				
				for(int i = 0; i < (chunkSize/2); i++) {
					tempVal = (short)((minMaxCalcData[2*i] & 0x00ff) | ((minMaxCalcData[2*i + 1] & 0x00ff) << 8));
					if(tempVal > maxVal){
						maxVal = tempVal;
					}
					if(tempVal < minVal){
						minVal = tempVal;
					}
				}
				fragment.cutMinMaxPairs[arrayIndex] = minVal;
				fragment.cutMinMaxPairs[arrayIndex + 1] = maxVal;				
				
				arrayIndex = arrayIndex + 2;
			}
			
			totalBytesRead = totalBytesRead + fragment.cutAudioLength; //Jump to the end of the audio to be truncated			
			audioFile.seek(totalBytesRead);//Go to the remaining portion of the file
			
			while(true){
				minVal = Short.MAX_VALUE;
				maxVal = Short.MIN_VALUE;
				short tempVal = 0; 
				
				int numBytesRead = audioFile.read(minMaxCalcData);
				
				if(numBytesRead == -1){
					break;
				}
				
				for(int i = 0; i < (chunkSize/2); i++) {
					tempVal = (short)((minMaxCalcData[2*i] & 0x00ff) | ((minMaxCalcData[2*i + 1] & 0x00ff) << 8));
					if(tempVal > maxVal){
						maxVal = tempVal; 
					}
					if(tempVal < minVal){
						minVal = tempVal;
					}
				}
				fragment.cutMinMaxPairs[arrayIndex] = minVal;
				fragment.cutMinMaxPairs[arrayIndex + 1] = maxVal;				
				
				arrayIndex = arrayIndex + 2;
				
				if(arrayIndex >= maxIndex){
					Log.e("EditScreenFragment", "Extra data received, check file read chunk size");
					break;
				}
			}	
			audioFile.close();
		} catch (FileNotFoundException e) {
			Log.e("EditScreenFragment", "Error retrieving audio post cut");
		} catch (IOException e) {
			Log.e("EditScreenFragment", "Error retrieving audio post cut");
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Short... result) {
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Log.e("EditScreenFragment", "Finished reading trimmed audio");
		
		fragment.mWaveformView.setTruncatedAudio(fragment.cutMinMaxPairs);
	}
}
