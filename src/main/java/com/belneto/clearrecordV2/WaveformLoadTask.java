/*
 * Scans the audio file in 350ths of its length and records one min/max 16-bit sample pair per
 * chunk in the fragment's minMaxValuePairs, on a background thread. On the UI thread it then hands
 * the pairs to the waveform view, enables the edit and tag controls, and passes the file length to
 * the playback service if bound. It also writes the length and pairs as JSON to a .txt file named
 * after the session label. isTempFileLengthFound is false while the scan runs and true afterwards,
 * which tells the service connection whether fileLength is ready.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that analyses the audio file for plotting in the visualizer Param 0 indicates the path of
 * the audio file
 */
class WaveformLoadTask extends AsyncTask<String, Short, Void> {

    final EditScreenFragment fragment;

    WaveformLoadTask(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(String... params) {
        fragment.isTempFileLengthFound = false;
        short tempMinValue;
        short tempMaxValue;
        int readChunkSize;
        int minmaxindex = 0;
        int minMaxArrayLength = fragment.minMaxValuePairs.length;
        // Filling stops two entries before the array end; after each pair is stored the index is
        // checked against this limit.
        int dataLimit = minMaxArrayLength - 2;
        try {
            RandomAccessFile readFile = new RandomAccessFile(params[0], "r");

            fragment.fileLength = readFile.length();
            // Chunk size is rounded up to even so every chunk holds whole samples, e.g. 7,000,000
            // bytes gives 20000 bytes, or 10000 samples, per chunk.
            readChunkSize = (int) (fragment.fileLength / 350.0);
            if (readChunkSize % 2 != 0) {
                readChunkSize++;
            }

            byte[] shortSample = new byte[readChunkSize];

            // Reading starts at byte 0, so the first chunk also covers the file header bytes.
            do {
                // A chunk shorter than 2 bytes leaves these start values, which become its stored
                // pair.
                tempMinValue = Short.MAX_VALUE;
                tempMaxValue = -Short.MAX_VALUE;

                int bytesRead = readFile.read(shortSample);
                // End of file closes the reader and returns early, leaving any unfilled pairs as
                // they were.
                if (bytesRead == -1) {
                    readFile.close();
                    return null;
                }

                int tempBufferIndex = 0;

                // The last read may be short; only the bytes it read are scanned.
                while (tempBufferIndex < (bytesRead / 2)) {
                    //Little endian 16-bit PCM b(n + 1) b(n)
                    short cur_sample = (short) ((shortSample[tempBufferIndex * 2] & 0xff) |
                            (shortSample[tempBufferIndex * 2 + 1] & 0xff) << 8);
                    if (cur_sample == Short.MIN_VALUE || cur_sample == Short.MAX_VALUE) {
                        Log.e("EditScreenFragment", "Bad things happened");
                    }
                    if (cur_sample > tempMaxValue) {
                        tempMaxValue = cur_sample;
                    }
                    if (cur_sample < tempMinValue) {
                        tempMinValue = cur_sample;
                    }
                    tempBufferIndex++;
                }

                fragment.minMaxValuePairs[minmaxindex] = tempMinValue;
                minmaxindex += 1;
                fragment.minMaxValuePairs[minmaxindex] = tempMaxValue;
                minmaxindex += 1;

            } while (minmaxindex < dataLimit);

            // Reached only when the pair array fills before end of file.
            Log.e("EditScreenFragment", "Extra data received, check file read chunk size");
            readFile.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Short... progress) {
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.e("EditScreenFragment", "Finished reading audio file");
        // Tag positions are placed before the waveform is drawn from the finished pairs.
        fragment.populateTagPositions();
        fragment.mWaveformView.updateVisualizer(fragment.minMaxValuePairs);
        fragment.mWaveformView.setFocusable(false);
        fragment.editAudioButton.setEnabled(true);
        fragment.addTagButton.setEnabled(true);
        fragment.editAudioButton.setAlpha(1.0F);
        fragment.addTagButton.setAlpha(1.0F);
        fragment.isTempFileLengthFound = true;
        // If the service is not bound yet, the connection passes the length later because the flag
        // above is now true.
        if(fragment.playBackService != null){
            fragment.playBackService.setTempWavFileLength(fragment.fileLength);
        }

        fragment.seekBar.setOnSeekBarChangeListener(fragment.seekChangeListener);
        try {
            // The JSON has "file_length" and a "data_points" array with every entry of
            // minMaxValuePairs in order; IO and JSON errors only print a stack trace.
            File graphFile = new File(fragment.graphDataDirectory, fragment.currentRecordSession.getLabel() + ".txt");
            FileWriter graphWriter = new FileWriter(graphFile);
            JSONObject tempGraphJson = new JSONObject();
            tempGraphJson.put("file_length", fragment.fileLength);
            JSONArray dataPointArray = new JSONArray();
            for (short tempGraphPoint : fragment.minMaxValuePairs) {
                dataPointArray.put(tempGraphPoint);
            }
            tempGraphJson.put("data_points", dataPointArray);
            graphWriter.append(tempGraphJson.toString());
            graphWriter.flush();
            graphWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Edit mode is enabled only when a loading dialog was open, and the dialog is cleared so
        // this runs once.
        if(fragment.loadingDialog != null){
            fragment.loadingDialog.dismiss();
            fragment.loadingDialog = null;
            fragment.enableEditMode(true);
        }
        fragment.tempWavBeingGenerated = false;
        // The progress bar is hidden only after the first load, and the flag is cleared so later
        // loads skip it.
        if(fragment.firstTimePlay){
            fragment.progressBar.setVisibility(View.GONE);
            fragment.firstTimePlay = false;
        }
        // A user who left the screen while it loaded has no menu to refresh
        if(fragment.getActivity() != null){
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
