package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class TrimWaveformTask extends AsyncTask<String, Short, Void> {
	
	final EditScreenFragment fragment;
	
	TrimWaveformTask(EditScreenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(String... params) {
		int arrayIndex = 0;		
		int audioTruncateSize = fragment.trimmedMinMaxPairs.length;
		int maxIndex = audioTruncateSize - 2; //To detect when required data is obtained
		
		int totalBytesRead = 0;
		int chunkSize;
		short minVal;
		short maxVal;
		byte[] minMaxCalcData; //Buffer to hold the audio read for calculating min max
		
		boolean shouldContinue = true;
		
		try {
			/*Below block is to retrieve a portion of the audio for generating graph data*/
			
			long fileSize;
			
			fileSize = ((fragment.fileEndPoint - fragment.fileStartPoint));
			
			RandomAccessFile audioFile = new RandomAccessFile(params[0], "r");
			
			audioFile.seek(fragment.fileStartPoint);

			chunkSize = (int)(fileSize / 350.0);
			
			if(chunkSize % 2 != 0){
				chunkSize = chunkSize + 1;				
			}
			
			minMaxCalcData = new byte[chunkSize];
			
			while(shouldContinue){
				minVal = Short.MAX_VALUE;//Set starting point to max value that short can accommodate
				maxVal = -Short.MAX_VALUE;//Set starting point to min value that short can accommodate
				short tempVal = 0; 
				
				int numBytesRead = audioFile.read(minMaxCalcData);
				totalBytesRead = totalBytesRead + numBytesRead;
				
				if(totalBytesRead > fileSize){
					shouldContinue = false;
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
				fragment.trimmedMinMaxPairs[arrayIndex] = minVal;
				fragment.trimmedMinMaxPairs[arrayIndex + 1] = maxVal;				
				
				arrayIndex = arrayIndex + 2;			
				
				if(arrayIndex >= maxIndex){
					Log.e("EditScreenFragment", "Extra data received, check file read chunk size");
					break;
				}
			}	
			audioFile.close();
		} catch (FileNotFoundException e) {
			Log.e("EditScreenFragment", "Error retrieving audio post trim");
		} catch (IOException e) {
			Log.e("EditScreenFragment", "Error retrieving audio post trim");
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Short... result) {
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Log.e("EditScreenFragment", "Finished reading trimmed audio");
		
		fragment.mWaveformView.setTruncatedAudio(fragment.trimmedMinMaxPairs);
	}
}
