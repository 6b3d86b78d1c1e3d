/*
 * One click handler for the record, pause, resume, stop, camera and tag buttons, dispatched by
 * view id, that drives the fragment's recording state. Record requests the service binding, and
 * pause and resume toggle recordingStarted and recordingPaused and call the service. Stop tears
 * the session down, stores it, may start a Dropbox sync and advances the rating prompt counter. In
 * the lite flavour the camera and tag buttons are capped and open the premium dialog once the cap
 * is reached.
 */
package com.belneto.clearrecordV2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.belneto.clearrecordlite.R;

import java.util.ArrayList;

class RecordButtonClickListener implements View.OnClickListener{

	final RecordScreenFragment fragment;

	RecordButtonClickListener(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.record_button:
			
			// Presses while already recording are ignored, so repeated taps do not rerun this
			// setup.
			if(!fragment.recordingStarted)
			{	
				fragment.recordButton.startAnimation(fragment.fadeOut);
				fragment.pauseButton.startAnimation(fragment.fadeIn);
				fragment.stopButton.startAnimation(fragment.fadeIn);
				
				fragment.checkSettings();
			
				fragment.setFileCountForLabel();

				fragment.cameraButtonLayout.setAlpha(1.0f);
				fragment.tagButtonLayout.setAlpha(1.0f);
				// Each recording starts with an empty tag list.
				fragment.tagList = new ArrayList<Tag>();
				fragment.recordingStarted = true;
				
				// recorderService is filled in later by RecorderServiceConnection, once the
				// service connects.
				fragment.doBindService();
				
				fragment.getActivity().invalidateOptionsMenu();
				
				fragment.mAnalyticsApplication.reportEvent("Recording started");		
			}

			break;


		case R.id.pause_button:
			
			// Only an active recording can be paused; setting recordingStarted to false also stops
			// WaveformUpdater from reposting itself.
			if(fragment.recordingStarted)
			{	
				fragment.recordingStarted = false;
				fragment.recordingPaused = true;
				fragment.pauseButton.setVisibility(View.GONE);
				fragment.resumeRecordingButton.setVisibility(View.VISIBLE);
				
				fragment.tagButtonLayout.setAlpha(0.5f);
				fragment.tagButton.setEnabled(false);
				
				fragment.recorderService.pauseRecording();
				fragment.durationView.postDelayed(fragment.blinkTimer, 400);
				fragment.getActivity().invalidateOptionsMenu();
				
				fragment.mAnalyticsApplication.reportEvent("Pause button clicked");	
			}

			break;
			
		case R.id.resume_record_button:
			fragment.recordingStarted = true;
			fragment.recordingPaused = false;
			// recordingStarted must already be true here, since WaveformUpdater does nothing and
			// stops rescheduling when it is false.
			fragment.mVisualizerView.postDelayed(fragment.updateWaveform, 10);
			
			fragment.pauseButton.setVisibility(View.VISIBLE);
			fragment.resumeRecordingButton.setVisibility(View.GONE);
			
			fragment.cameraButtonLayout.setAlpha(1.0f);
			fragment.tagButtonLayout.setAlpha(1.0f);
			fragment.tagButton.setEnabled(true);
			
			if(MyApplication.appFlavour.equals("lite") && (!fragment.isPremiumDialogShown) && fragment.numTags < 6) {
				fragment.tagButtonLayout.setAlpha((float) 1.0);
				fragment.tagButton.setEnabled(true);
			}
			
			fragment.recorderService.resumeRecording();
			// Restarts the duration timer that the stop case removes from durationView.
			fragment.durationView.post(fragment.updateDurationTimer);
			
			fragment.mAnalyticsApplication.reportEvent("Resume button clicked");	
			break;

		case R.id.stop_button:

			fragment.recordButton.startAnimation(fragment.fadeIn);
			fragment.pauseButton.startAnimation(fragment.fadeOut);
			fragment.stopButton.startAnimation(fragment.fadeOut);
			fragment.recordingStarted = false;
			fragment.recordingPaused = false;
			fragment.mVisualizerView.resetVisualizer();
			fragment.recordLabelView.setVisibility(View.INVISIBLE);
			// Removing the callback stops the duration timer; the waveform loop ends by itself
			// because recordingStarted is now false.
			fragment.durationView.removeCallbacks(fragment.updateDurationTimer);
			fragment.durationView.setVisibility(View.INVISIBLE);
			fragment.recordButton.setVisibility(View.VISIBLE);
			
			fragment.pauseButton.setVisibility(View.VISIBLE);
			fragment.resumeRecordingButton.setVisibility(View.GONE);
			fragment.pauseStateLayout.setVisibility(View.INVISIBLE);
			fragment.tagCounterView.setVisibility(View.GONE);
			fragment.imageCounterView.setVisibility(View.GONE);
			fragment.durationView.setVisibility(View.INVISIBLE);
			
			fragment.cameraButtonLayout.setAlpha(0.5f);
			fragment.tagButtonLayout.setAlpha(0.5f);
			fragment.snapButton.setEnabled(false);
			fragment.tagButton.setEnabled(false);

			// Resetting the per-recording counters also resets the lite limits on photos and tags.
			fragment.numImages = 0;
			fragment.numTags = 0;
			
			if(MyApplication.appFlavour.equals("lite")) {
				// Clears the flag the tag limit sets when it opens the premium dialog, so the next
				// recording starts without it.
				fragment.isPremiumDialogShown = false;
			}

			fragment.recorderService.stopRecording();
			
			fragment.doUnbindService();
			
			
			fragment.getActivity().invalidateOptionsMenu();
			
			// A sync starts only when storeModelObject reports success and Dropbox sync is
			// enabled; with wifi-only sync enabled, it also needs wifi.
			if(fragment.storeModelObject()){
				
				if(MyApplication.enableDropBoxSync) {
					if (MyApplication.enableWifiOnlySync) {
						// With wifi-only sync and no wifi, the recording is not synced now
						if (fragment.checkWifiConnectivity()) {
							new DropboxNewRecordingSyncTask(fragment).execute();
						}
					} else {
						new DropboxNewRecordingSyncTask(fragment).execute();
					}
				}
			}
			
			SharedPreferences appStats = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			SharedPreferences.Editor editor = appStats.edit();
			
			//get rated state from prefs file
			fragment.isAppRated = appStats.getBoolean("isAppRated", false);

			// The first prompt comes on the 21st counted stop: stops 1 to 20 raise the counter to
			// 20, and the next one resets it to 0 and shows the alert. After that, every 11th stop
			// prompts (counter 0 to 10, then reset).
			if (!fragment.isAppRated) {
				fragment.counterForRating = appStats.getInt("counterForRating", 0);
				fragment.firstRatingPopDone = appStats.getBoolean("firstRatingPopDone", false);
				
				if (!fragment.firstRatingPopDone) {
					if (fragment.counterForRating >= 20) {
						fragment.counterForRating = 0;
						fragment.firstRatingPopDone = true;
						// Saved together with the counter by the apply below.
						editor.putBoolean("firstRatingPopDone", fragment.firstRatingPopDone);
						fragment.ratingAlert();
					} else {
						fragment.counterForRating++;
					}
				} else {
					if (fragment.counterForRating >= 10) {
						fragment.counterForRating = 0;
						fragment.ratingAlert();
					} else {
						fragment.counterForRating++;
					}
				}
				
				Log.v("RecordScreenFragment", Integer.toString(fragment.counterForRating));
				// The counter is stored only while the app is unrated; once rated, neither the
				// counter nor the prompt is touched.
				editor.putInt("counterForRating", fragment.counterForRating);
				editor.apply();
			}
			
			
			
			fragment.mAnalyticsApplication.reportEvent("Stop button clicked");	
			break;

		case R.id.camera_button:
			
			if(MyApplication.appFlavour.equals("lite")){
				// Lite allows a photo only while numImages is below 1; after that, the camera
				// button is dimmed and disabled and premium dialog 2 is shown.
				if (fragment.numImages < 1) {
					fragment.dispatchTakePictureIntent();
					fragment.mAnalyticsApplication.reportEvent("Camera button clicked");	
				} else {
					fragment.cameraButtonLayout.setAlpha((float)0.5);
					fragment.snapButton.setEnabled(false);
					fragment.showPremiumDialog(2);
				} 
			} else {
				fragment.dispatchTakePictureIntent();
				fragment.mAnalyticsApplication.reportEvent("Camera button clicked");
			}
			
			break;

		case R.id.tag_button:
			
			if(MyApplication.appFlavour.equals("lite")){
				// Lite allows tags while numTags is below 5; at 5 or more, the tag button is
				// disabled and premium dialog 1 is shown.
				if (fragment.numTags < 5) {
					fragment.addTag();
					fragment.mAnalyticsApplication.reportEvent("Tag button clicked");
				} else {
					fragment.isPremiumDialogShown = true;
					fragment.tagButtonLayout.setAlpha((float)0.5);
					fragment.tagButton.setEnabled(false);
					fragment.showPremiumDialog(1);
				} 
			} else {
				fragment.addTag();
				fragment.mAnalyticsApplication.reportEvent("Tag button clicked");
			}
			
			
			break;

		default:
			break;
		}

	}

}
