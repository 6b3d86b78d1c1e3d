/*
 * Runs the recording screen: it loads preferences, prepares the storage folders and the ORMLite
 * database, and rebuilds sessions from audio files it finds on external storage. Recording goes
 * through a bound BelnetoRecorderService. startAudioCapture sets capture parameters from the
 * chosen preset, starts the service and schedules the waveform and duration runnables, and
 * storeModelObject later turns the service's byte count and file names into a stored RecordSession
 * with its tags and category. Click, service-connection, storage-broadcast and dialog-button
 * handling sit in helper classes that receive this fragment and call back into its package-visible
 * fields and methods. The database helper and the storage receiver set up in onCreateView are both
 * released in onDestroy.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordV2.utils.CRLog;
import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment which provides recording screen
 */
public class RecordScreenFragment extends Fragment {
	/**
	 * The session being recorded, created new in onCreateView and filled in and inserted by
	 * storeModelObject; the tags built in addTag hold a reference to this same object.
	 */
	RecordSession recordSession;
	/**
	 * Obtained lazily by getHelper and released, with the three DAOs cleared, in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;
	Dao<RecordSession, Integer> recordSessionDao = null;
	Dao<Category, Integer> categoryDao = null;
	private Dao<Tag, Integer> tagDao = null;
	AnalyticsApplication mAnalyticsApplication;
	/**
	 * Capture settings passed to the service; startAudioCapture fills them per preset, and
	 * storeModelObject resets their channel count to mono when stereo capture is off.
	 */
	private AcsParameters acsParams;
	/**
	 * Loaded by checkSettings; startAudioCapture clears it when the preset is "Music", so that
	 * preset records with the flag off.
	 */
	private boolean anrEnable;
	private String anrPreset;
	VisualizerView mVisualizerView;
	TextView durationView;
	TextView recordLabelView;
	TextView imageCounterView, tagCounterView;
	RelativeLayout cameraButtonLayout, tagButtonLayout, pauseStateLayout;
	private String bitRateString, defaultFormat;
	String defaultLabel;
	private String defaultCategory;
	AlphaAnimation fadeIn, fadeOut;
	ImageButton recordButton, pauseButton, stopButton, snapButton, tagButton,
			resumeRecordingButton;
	private String mCurrentPhotoPath;
	BelnetoRecorderService recorderService;
	/**
	 * isDestroyed keeps storeModelObject from opening a dialog after onDestroy; isDbPresent is set
	 * by createAppDirectory when a file ending in "db" sits in the app folder.
	 */
	private boolean isDestroyed, isDbPresent;
	BroadcastReceiver mExternalStorageReceiver;
	public static final String TAG = "RecordScreenFragment";
	/**
	 * Capture rate in Hz, replaced per preset; with two bytes per sample it turns the service's
	 * byte count into seconds, e.g. 480000 bytes at 48000 Hz is 5 s.
	 */
	int sampleRate = Constants.SAMPLE_RATE_48KHZ;
	/**
	 * Number of valid samples in capturedData; convertByteToShort resets it to half the buffer
	 * byte size, e.g. 480 for a 960-byte buffer, and it must not exceed the array's 960 slots.
	 */
	int captureLength = 960;
	private int numOfChannels = 1;
	short[] capturedData = new short[captureLength];
	boolean recordingStarted = false, recordingPaused = false;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String CAMERA_DIR = "/ClearRecord/";
	/**
	 * Counts shown in the camera and tag badges; each successful photo or added tag raises one by
	 * one.
	 */
	int numImages = 0, numTags = 0;
	/**
	 * Tags added during the current recording; storeModelObject writes them and sets the list to
	 * null, and addMetaData replaces it with a new list.
	 */
	ArrayList<Tag> tagList;
	/**
	 * Number passed to startRecording for the next file; setFileCountForLabel seeds it and
	 * startAudioCapture raises it after each start.
	 */
	private int file_cnt;
	/**
	 * Guards doBindService against binding twice and doUnbindService against unbinding a
	 * connection that is not bound.
	 */
	boolean mBound = false;
	private boolean enableQuickRecord = false;
	/**
	 * Bit rate from the "64k"-style preference, e.g. "128k" gives 128; a value outside the four
	 * known strings leaves the previous number, which starts at 192.
	 */
	private int bitRate = 192;
	boolean firstRatingPopDone;
	int counterForRating;
	boolean isAppRated;
	boolean isPremiumDialogShown = false;

	/**
	 * Runnable which updates the audio visualizer from captured audio samples
	 */
	Runnable updateWaveform = new WaveformUpdater(this);

	/**
	 * Runnable which updates the recording duration
	 */
	Runnable updateDurationTimer = new DurationTimerTask(this);

	/**
	 * Runnable which drives the blink timer
	 */
	Runnable blinkTimer = new BlinkTimerTask(this);

	/**
	 * OnClickListener for all buttons in RecordScreen
	 */
	View.OnClickListener buttonClickListener = new RecordButtonClickListener(this);

	/**
	 * Defines callbacks for service binding
	 */
	private ServiceConnection mConnection = new RecorderServiceConnection(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The banner needs the view built in onCreateView, which is in place by the time this
		// callback runs; only the "lite" flavour shows ads.
		super.onActivityCreated(savedInstanceState);
		if (MyApplication.appFlavour.equals("lite")) {
			showBannerAd();
		}
	}

	/**
	 * Shows banner ad on the Record screen
	 */
	private void showBannerAd() {
		// The listener receives the ad view so it can act on it once loading finishes; loadAd
		// starts the request without blocking.
		AdView mAdView = (AdView) getView().findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.setAdListener(new AdLoadedListener(this, mAdView));
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Parameters are created before checkSettings so that later capture code finds them in
		// place.
		acsParams = new AcsParameters();
		// Get user selected settings
		checkSettings();
		// The cloud restore prompt appears only with sync enabled and no earlier restore recorded;
		// checkSettings has just loaded both flags.
		if (MyApplication.enableDropBoxSync && !isDataRestored) {
			restoreCloudData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Analytics events from this screen are tagged with this fragment's TAG.
		mAnalyticsApplication = new AnalyticsApplication(getActivity(),
				RecordScreenFragment.TAG);
		// Register for SD card mounted/unmounted events
		startWatchingExternalStorage();

		// A missing card finishes the activity: the screen is inflated for it, and no storage is
		// touched.
		if (!checkSDCardStatus()) {
			// The layout is still inflated and returned, because this method must return a view
			// even though the activity is finishing.
			Toast.makeText(
					getActivity(),
					"SDCard Unmounted. ClearRecord will close now. Please mount the SDCard and try again.",
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return inflater.inflate(com.belneto.clearrecordlite.R.layout.record_screen, container, false);
		}

		View rootView = inflater.inflate(com.belneto.clearrecordlite.R.layout.record_screen, container,
				false);
		mVisualizerView = (VisualizerView) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.visualizer);
		// Draws the initial buffer so the visualizer has data before any capture starts.
		mVisualizerView.updateVisualizer(capturedData, captureLength);
		mVisualizerView.setWillNotDraw(false);

		cameraButtonLayout = (RelativeLayout) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.camera_button_layout);
		tagButtonLayout = (RelativeLayout) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.tag_button_layout);
		snapButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.camera_button);
		recordButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.record_button);
		tagButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.tag_button);
		imageCounterView = (TextView) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.image_counter);
		tagCounterView = (TextView) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.tag_counter);
		durationView = (TextView) rootView.findViewById(com.belneto.clearrecordlite.R.id.durationText);
		recordLabelView = (TextView) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.labelText);
		pauseButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.pause_button);
		stopButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.stop_button);
		resumeRecordingButton = (ImageButton) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.resume_record_button);
		pauseStateLayout = (RelativeLayout) rootView
				.findViewById(com.belneto.clearrecordlite.R.id.pause_layout);

		recordButton.setOnClickListener(buttonClickListener);
		snapButton.setOnClickListener(buttonClickListener);
		tagButton.setOnClickListener(buttonClickListener);
		// Camera and tag stay disabled until startAudioCapture succeeds and enables them.
		snapButton.setEnabled(false);
		tagButton.setEnabled(false);
		pauseButton.setOnClickListener(buttonClickListener);
		stopButton.setOnClickListener(buttonClickListener);
		resumeRecordingButton.setOnClickListener(buttonClickListener);
		// Half-second, non-repeating fades kept in fields for use by the click and blink helpers.
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setRepeatCount(0);

		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(500);
		fadeOut.setRepeatCount(0);

		setHasOptionsMenu(true);
		// Runs before the import block below because it sets isDbPresent, which decides whether
		// the app folder is scanned.
		createAppDirectory();

		try {
			recordSessionDao = getHelper().getSimpleDataDao();
			categoryDao = getHelper().getCategoryDao();
			tagDao = getHelper().getTagDao();
			recordSession = new RecordSession();
		} catch (SQLException e) {
			Log.e(TAG, "Database exception");
		}

		// With no database file present, every file in the app folder ending in "wav" or "aac"
		// becomes a new stored session dated now.
		if (isDbPresent == false) {
			File file = new File("/sdcard/ClearRecord");
			File[] list = file.listFiles();
			for (File sampleFile : list) {
				RecordSession mRecordSession = new RecordSession();

				if (sampleFile.getName().endsWith("wav")
						|| sampleFile.getName().endsWith("aac")) {
					createSessionWithAudio(mRecordSession,
							sampleFile.getAbsolutePath(), new Date(),
							sampleFile.length());
				}
			}
		}

		File folder = new File("/sdcard/ClearRecordLite");
		boolean success;
		try {
			// mkdirs returns true only when it creates the folder; a new, empty folder has nothing
			// to import and is deleted again.
			success = folder.mkdirs();

			if (success == true) {
				Log.e(TAG, "Directory creation successful");
				folder.delete();
			} else if (folder.exists()) {
				File[] dataBaseFile = folder.listFiles();
				boolean isRestored = false;

				for (File f : dataBaseFile) {
					// A file whose name contains "restored" marks this folder as already imported,
					// so the import below runs once per folder.
					if (f.getName().contains("restored")) {
						isRestored = true;
					}
				}

				if (isRestored == false) {
					String fileName = "restored.txt";
					String gpath = "/sdcard/ClearRecordLite";
					File myFile = new File(gpath + "/" + fileName);

					// The marker is written before importing, and the marker itself does not end
					// in "wav" or "aac", so it is not imported.
					myFile.createNewFile();

					for (File f : dataBaseFile) {
						RecordSession mRecordSession = new RecordSession();

						if (f.getName().endsWith("wav")
								|| f.getName().endsWith("aac")) {
							createSessionWithAudio(mRecordSession,
									f.getAbsolutePath(), new Date(),
									f.length());
						}
					}
				}
			}
		} catch (SecurityException se) {
			Toast.makeText(getActivity(),
					"Unable to create folder to store recordings",
					Toast.LENGTH_LONG).show();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Setup all recording based on user set preferences
		checkSettings();
		if (enableQuickRecord == true) {
			// Quick record simulates a tap on the record button, so it takes the same path as a
			// manual start.
			recordButton.callOnClick();
			Toast.makeText(
					getActivity(),
					"Quick record is enabled. Recording started with current settings",
					Toast.LENGTH_LONG).show();
		}
		isDestroyed = false;
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.belneto.clearrecordlite.R.menu.record_screen, menu);
		// Playlist and settings are disabled, and given dark icons, while a recording is running
		// or paused.
		menu.findItem(com.belneto.clearrecordlite.R.id.action_playList).setEnabled(
				!recordingPaused && !recordingStarted);
		menu.findItem(com.belneto.clearrecordlite.R.id.action_settings).setEnabled(
				!recordingPaused && !recordingStarted);
		if (recordingPaused || recordingStarted) {
			menu.findItem(com.belneto.clearrecordlite.R.id.action_playList).setIcon(
					R.drawable.ic_action_view_as_list_dark);
			menu.findItem(com.belneto.clearrecordlite.R.id.action_settings).setIcon(
					R.drawable.settings_button_dark);
		} else {
			menu.findItem(com.belneto.clearrecordlite.R.id.action_playList).setIcon(
					R.drawable.ic_action_view_as_list);
			menu.findItem(com.belneto.clearrecordlite.R.id.action_settings).setIcon(
					R.drawable.settings_button);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Settings open for a result; onActivityResult reloads preferences when they close.
		case com.belneto.clearrecordlite.R.id.action_settings:
			Intent i = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(i, Constants.OPEN_SETTINGS);
			getActivity().overridePendingTransition(R.animator.push_left_in,
					R.animator.push_left_out);
			break;
		case com.belneto.clearrecordlite.R.id.action_playList:
			Intent j = new Intent(getActivity(), PlayListActivity.class);
			startActivity(j);
			getActivity().overridePendingTransition(R.animator.push_left_in,
					R.animator.push_left_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 belongs to the discard dialog started in showAlertDialog and needs no
		// handling here.
		case 1:
			break;
		case Constants.OPEN_SETTINGS:
			// Preferences may have changed, so they are reloaded and, with sync now on, the
			// restore prompt is offered again; restoreCloudData itself skips it once data is
			// marked restored.
			checkSettings();
			if (MyApplication.enableDropBoxSync) {
				restoreCloudData();
			}
			break;
		default:
			// Every other code is the camera request (code 0) from dispatchTakePictureIntent; only
			// a non-cancelled result counts a photo and has the media scanner index the saved
			// JPEG.
			if (resultCode != Activity.RESULT_CANCELED) {
				numImages++;
				imageCounterView.setText("" + numImages);
				imageCounterView.setVisibility(View.VISIBLE);
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { mCurrentPhotoPath },
						new String[] { "image/jpeg" }, null);
			}
			// unmute system sounds again
			AudioManager audioManager = (AudioManager) getActivity()
					.getSystemService(Context.AUDIO_SERVICE);
			// Unmutes whether or not a photo was taken, undoing the mute set in
			// dispatchTakePictureIntent.
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		CRLog.d(TAG, "destroyed...");
		// A recording still running or paused is ended through the stop button's own handler, so
		// the same stop path runs as for a user tap.
		if (recorderService != null) {
			int serviceStatus = recorderService.getStatus();
			if (serviceStatus == Constants.RECORDER_RUNNING || serviceStatus == Constants.RECORDER_PAUSED) {
				stopButton.callOnClick();
			}
		}
		// Each getHelper acquisition is paired with this single release; the DAOs are cleared
		// because they belong to the released helper.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			recordSessionDao = null;
			tagDao = null;
			categoryDao = null;
		}
		// Pairs with the registration made in onCreateView.
		stopWatchingExternalStorage();
	}

	/**
	 * Get database helper
	 * 
	 * @return DatabaseHelper instance
	 */
	private DatabaseHelper getHelper() {
		// Created once on first use; getWritableDatabase opens the database at once, creating or
		// upgrading it before any DAO call.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
			databaseHelper.getWritableDatabase();
		}
		return databaseHelper;
	}

	/**
	 * Starts camera activity
	 */
	final void dispatchTakePictureIntent() {
		// mute system sounds during camera intent
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		// System sounds stay muted until the camera returns to onActivityResult.
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

		// If the photo file cannot be created, the intent goes out without EXTRA_OUTPUT and the
		// stored path is null, so the later media scan gets a null path.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File f = null;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}

		// Request code 0 falls into the default branch of onActivityResult, which counts the photo
		// and unmutes system sounds.
		startActivityForResult(takePictureIntent, 0);

	}

	/**
	 * Creates image file to store image captured using in-built camera
	 * 
	 * @return file object
	 * @throws IOException
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	/**
	 * Creates image file to store image captured using in-built camera
	 * 
	 * @return file object
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss")
				.format(new Date());
		// The name joins the "IMG_" prefix, a yyyy_MM_dd_HHmmss timestamp and the service's short
		// file name, so photos can be matched to a recording; recorderService must be bound.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_"
				+ recorderService.short_filename + "_";
		File albumF = getAlbumDir();
		// createTempFile adds random characters and ".jpg" so names never collide; a null album
		// directory makes it fall back to the system temporary directory.
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
		return imageF;
	}

	/**
	 * Gets directory name for storage of image files
	 * 
	 * @return directory name
	 */
	private String getAlbumName() {
		return getString(com.belneto.clearrecordlite.R.string.album_name);
	}

	/**
	 * Creates folder to store image files
	 * 
	 * @return Folder
	 */
	private File getAlbumDir() {
		// Returns null when storage is not mounted read-write or the folder can neither be made
		// nor found; mkdirs returning false is fine when the folder already exists.
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = new File(Environment.getExternalStorageDirectory()
					+ CAMERA_DIR + getAlbumName());
			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.e(TAG, "failed to create directory");
						return null;
					}
				}
			}

		} else {
			Log.v(getString(com.belneto.clearrecordlite.R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}

	/**
	 * Adds tags to created tag list that can be used when a session is saved
	 */
	void addTag() {
		// tagList must already be a list here; storeModelObject sets it to null after a save.
		numTags++;
		tagCounterView.setText("" + numTags);
		tagCounterView.setVisibility(View.VISIBLE);
		// The time of the tag is the recorded byte count over two bytes per sample at the current
		// rate, e.g. 320000 bytes at 16000 Hz gives 10 s.
		double seconds = recorderService.getTotalPCMBBytesRecorded() / (sampleRate * 2);
		Tag tag = new Tag(recordSession, "Tag_" + numTags, seconds);
		tagList.add(tag);
		// Marks the tag on the waveform at the current position.
		mVisualizerView.drawTag(true);

	}

	/**
	 * Bind to the recorderService
	 */
	final void doBindService() {
		// Starting the service before binding lets it keep running apart from this binding; mBound
		// itself is set through the connection callbacks.
		if (!mBound) {
			Intent startRecordingServiceIntent = new Intent(getActivity(),
					BelnetoRecorderService.class);

			getActivity().startService(startRecordingServiceIntent);
			// Bind to recordService
			try {
				getActivity().bindService(startRecordingServiceIntent,
						mConnection, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				throw e;
			}
		}

	}

	/**
	 * Un-bind service from recordService
	 */
	final void doUnbindService() {
		Intent stopRecordingServiceIntent = new Intent(getActivity(),
				BelnetoRecorderService.class);

		// The service is stopped even when no binding exists, and unbinding happens only while
		// mBound is set.
		getActivity().stopService(stopRecordingServiceIntent);
		if (mBound) {
			getActivity().unbindService(mConnection);
			mBound = false;

		}
	}

	/**
	 * Start watching external storage for changes.
	 */
	private void startWatchingExternalStorage() {
		// Receiver for external storage changes; stopWatchingExternalStorage removes it in
		// onDestroy.
		mExternalStorageReceiver = new RecordScreenStorageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		// Media broadcasts carry file URIs, so without the "file" scheme the filter would match
		// none of these actions.
		filter.addDataScheme("file");
		getActivity().registerReceiver(mExternalStorageReceiver, filter);
		// Checks the current state once, since a change before registration produces no broadcast.
		updateExternalStorageState();
	}

	/**
	 * Stop watching external storage
	 */
	private void stopWatchingExternalStorage() {
		getActivity().unregisterReceiver(mExternalStorageReceiver);
	}

	/**
	 * Check for storage state
	 */
	final void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		// Mounted and read-only both count as present; any other state stops the service and
		// closes the screen.
		if (!Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			doUnbindService();
			Toast.makeText(
					getActivity(),
					"SDCard Unmounted. ClearRecord will close now. Please mount the SDCard and try again.",
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	/**
	 * Check for storage state
	 * 
	 * @return true on SD Card mounted
	 */
	private boolean checkSDCardStatus() {
		// Same test as updateExternalStorageState, but it only reports the result and closes
		// nothing.
		String state = Environment.getExternalStorageState();
		boolean result;
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Convert byte array captured from AudioRecord to short array
	 * 
	 * @param byteData little-endian 16-bit PCM samples
	 */
	final void convertByteToShort(byte[] byteData) {
		// Uses the buffer size set in startAudioCapture, so that method must run first.
		captureLength = Constants.RECORD_BUFFER_SIZE_BYTES / 2;
		for (int i = 0; i < captureLength; i++) {
			// Builds each sample from two bytes, low byte first; masking both with 0xff stops sign
			// extension, e.g. bytes 0x34 and 0x12 give 0x1234.
			capturedData[i] = (short) ((byteData[2 * i] & 0xff) | (byteData[2 * i + 1] & 0xff) << 8);
		}
	}

	/**
	 * Sync stored preferences and corresponding variables
	 */
	final void checkSettings() {
		SharedPreferences saved_values = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// Noise reduction defaults to on with the "Dictation" preset when nothing is saved.
		anrEnable = saved_values
				.getBoolean(getString(com.belneto.clearrecordlite.R.string.PREF_KEY_ANR), true);
		anrPreset = saved_values
				.getString(getString(com.belneto.clearrecordlite.R.string.PREF_KEY_RECORDING_PRESET), "Dictation");
		defaultLabel = saved_values.getString(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_DEFAULT_LBL),
				getString(com.belneto.clearrecordlite.R.string.default_label));
		defaultCategory = saved_values.getString(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_DEFAULT_CAT),
				getString(com.belneto.clearrecordlite.R.string.default_category));
		defaultFormat = saved_values.getString(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_RECORDING_FORMAT), "aac");
		enableQuickRecord = saved_values
				.getBoolean(getString(com.belneto.clearrecordlite.R.string.PREF_KEY_QUICK_RECORD), false);
		bitRateString = saved_values
				.getString(getString(com.belneto.clearrecordlite.R.string.PREF_KEY_BIT_RATE), "64k");

		// Maps the bit rate preference string to the number passed to the service.
		if (bitRateString.equals("64k")) {
			bitRate = 64;
		} else if (bitRateString.equals("96k")) {
			bitRate = 96;
		} else if (bitRateString.equals("128k")) {
			bitRate = 128;
		} else if (bitRateString.equals("192k")) {
			bitRate = 192;
		}

		MyApplication.enableDropBoxSync = saved_values.getBoolean(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_ENABLE_DROPBOX), false);

		MyApplication.enableWifiOnlySync = saved_values.getBoolean(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_ENABLE_WIFI_SYNC), true);

		// The Dropbox account manager is created once per process, only after sync is first
		// enabled.
		if (MyApplication.enableDropBoxSync
				&& MyApplication.mDbxAcctMgr == null) {
			MyApplication.mDbxAcctMgr = DbxAccountManager.getInstance(
					getActivity().getApplicationContext(), "YOUR_DROPBOX_APP_KEY",
					"YOUR_DROPBOX_APP_SECRET");
		}

		// The restore flag lives in "ModelPrefsFile", not in the default preferences used above.
		isDataRestored = getActivity().getSharedPreferences("ModelPrefsFile",
				Context.MODE_PRIVATE).getBoolean(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_DATA_RESTORED), false);

	}

	/**
	 * Check for Wi-Fi connectivity
	 * 
	 * @return true if connected
	 */
	final boolean checkWifiConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Reports true when any network whose type name is "WIFI", ignoring case, is connected.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean isWifiConnected = false;
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					isWifiConnected = true;

		}
		return isWifiConnected;
	}

	/**
	 * Create library folder for ClearRecord
	 */
	private void createAppDirectory() {
		File folder = new File("/sdcard/ClearRecord");
		boolean success;
		try {

			// mkdirs returns true only when it made the folder, so the else branch covers both an
			// existing folder and a failed creation.
			success = folder.mkdirs();

			if (success == true) {
				Log.e(TAG, "Directory creation successful");

			} else {
				if (folder.exists()) {
					isDbPresent = false;
					Log.e(TAG, "Directory already exists");
					File dataBaseFile = folder;
					File[] list = dataBaseFile.listFiles();

					for (File f : list) {
						// Any file ending in "db" counts as a present database, which stops
						// onCreateView from importing the audio files again.
						if (f.getName().endsWith("db")) {
							isDbPresent = true;
						}
					}
				}

				SharedPreferences mSharedPreferences = getActivity()
						.getSharedPreferences("params_sh", Context.MODE_PRIVATE);
				// The "Backup found" notice is shown only the first time the folder is found
				// already there; the stored flag suppresses it afterwards.
				if (!mSharedPreferences.contains("localBackupRestored")) {
					Toast.makeText(getActivity(),
							"Backup found. Record sessions restored",
							Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putBoolean("localBackupRestored", true);
					editor.commit();
				}
			}
			// The photo album folder sits under the app's camera folder; creating it here lets
			// getAlbumDir find it ready.
			String album_path = "/sdcard" + CAMERA_DIR
					+ getString(com.belneto.clearrecordlite.R.string.album_name);
			folder = new File(album_path);

			success = folder.mkdirs();

			if (success == true) {
				Log.e(TAG, "Directory creation successful");
			} else if (folder.exists()) {
				Log.e(TAG, "Directory already exists");
			}
		} catch (SecurityException se) {
			Toast.makeText(getActivity(),
					"Unable to create folder to store recordings",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Add meta data to the created record sessions
	 * 
	 * @param modelObject session to fill
	 * @param fileName "%"-separated metadata string
	 * @return the updated session
	 */
	final RecordSession addMetaData(RecordSession modelObject, String fileName) {
		Gson g = new Gson();
		// Input is a run of "%"-ended fields, each "Name-value%", e.g.
		// "BitRate-128%TotalDuration-12.5%" sets bit rate 128 and duration 12.5 s.
		String removeString = "%";

		int ansLength = fileName.length();
		String replaceString = fileName.replace(removeString, "");
		// The number of "%" marks equals the number of fields, so the loop below reads one field
		// per pass.
		int len = ansLength - replaceString.length();

		int ai = 0;

		for (int i = 0; i < len; i++) {
			int previous = ai;
			ai = fileName.indexOf("%", ai);
			ai++;
			// Each field runs from the end of the previous one through its own "%", and its value
			// lies between the first "-" and that "%".
			String txt = fileName.substring(previous, ai);
			String s = null;
			int first, last;

			if (txt.contains("BitRate")) {
				first = txt.indexOf("-") + 1;
				last = txt.lastIndexOf("%");
				s = txt.substring(first, last);

				modelObject.setBitRate(Integer.valueOf(s));

			} else if (txt.contains("TotalDuration")) {
				first = txt.indexOf("-") + 1;
				last = txt.lastIndexOf("%");
				s = txt.substring(first, last);

				modelObject.setDuration(Double.parseDouble(s));
				first = txt.indexOf("-") + 1;
				last = txt.lastIndexOf("%");
				s = txt.substring(first, last);
				String timeString = Utils.timeToString(Double.parseDouble(s));
				modelObject.setDurationInString(timeString);
			} else if (txt.contains("Category")) {
				first = txt.indexOf("-") + 1;
				last = txt.lastIndexOf("%");
				s = txt.substring(first, last);
				// The Category value is JSON that Gson turns into a Category; the session gets it
				// whether or not it is stored.
				Category categoryName = g.fromJson(s, Category.class);
				modelObject.setCategory(categoryName);

				ArrayList<Category> category = null;
				try {
					QueryBuilder<Category, Integer> queryBuilder = categoryDao
							.queryBuilder();
					queryBuilder.where().eq("category_name",
							categoryName.getName());
					category = (ArrayList<Category>) categoryDao
							.query(queryBuilder.prepare());
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// The category is inserted only when no row has that category_name, which avoids
				// duplicates.
				if (category.size() == 0) {
					try {
						categoryDao.create(categoryName);
					} catch (SQLException e) {
						Log.e(TAG, "Error persisting new category to data base");
					}
				}

			} else if (txt.contains("TagsOfSession")) {
				first = txt.indexOf("-") + 1;
				last = txt.lastIndexOf("%");
				s = txt.substring(first, last);
				int tagsLength = s.length();
				String tagsWithoutEnds = s.replace("$", "");
				int tagCount = tagsLength - tagsWithoutEnds.length();
				// Replaces any tags collected so far; the tags parsed here go straight into the
				// database.
				tagList = new ArrayList<Tag>();

				int tagPos = 0;

				// Tag entries in the TagsOfSession value end with "$". Each entry holds the name
				// between its first and last "#", and the time in seconds after the last "#".
				for (int t = 0; t < tagCount; t++) {
					int previousTagPos = tagPos;
					tagPos = s.indexOf("$", tagPos);
					String tagText = s.substring(previousTagPos, tagPos);
					tagPos++;

					int one = tagText.indexOf("#");
					int two = tagText.lastIndexOf("#");
					String tagName = tagText.substring(one + 1, two);
					int pos = two + 1;
					// For example, "#Tag_1#3.5" gives the name "Tag_1" and the time 3.5 s.
					String tagTime = tagText.substring(pos);
					Tag tagObject = new Tag(modelObject, tagName, Double.parseDouble(tagTime));
					try {
						tagDao.create(tagObject);
					} catch (SQLException e) {
						Log.e(TAG, "Error persisting tags");
					}

				}
			}

		}

		return modelObject;

	}

	/**
	 * Cached from "ModelPrefsFile" by checkSettings; onAttach skips the restore prompt when it is
	 * true.
	 */
	private boolean isDataRestored = false;

	/**
	 * Restores cloud data
	 */
	private void restoreCloudData() {

		// Nothing is shown once the restore flag is stored as true, so the prompt appears until
		// one of its buttons records a choice.
		SharedPreferences SharedPrefs = getActivity().getSharedPreferences(
				"ModelPrefsFile", Context.MODE_PRIVATE);
		final SharedPreferences.Editor PrefsEditor = SharedPrefs.edit();
		final boolean isRestored = SharedPrefs.getBoolean(
				getString(com.belneto.clearrecordlite.R.string.PREF_KEY_DATA_RESTORED), false);
		if (isRestored == false) {
			int numberOfFilesToBeRestored = getActivity()
					.getSharedPreferences("ModelPrefsFile", Context.MODE_PRIVATE)
					.getInt(getString(com.belneto.clearrecordlite.R.string.PREF_KEY_NUMBER_OF_RESTORE_FILES),
							0);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder.setTitle("Restore data from the cloud");

			// set dialog message
			alertDialogBuilder
					.setMessage(
							"You have "
									+ numberOfFilesToBeRestored
									+ " files backed up. Depending on your network speed this may take some time. Do you want to restore them?");

			View mView = getActivity().getLayoutInflater().inflate(
					getResources().getLayout(R.layout.cloud_restore_dialog),
					null);
			alertDialogBuilder.setView(mView);
			// Both buttons get the same editor so they can write their choice into
			// "ModelPrefsFile".
			alertDialogBuilder.setPositiveButton(
					getString(android.R.string.ok),
					new RestoreDataClickListener(RecordScreenFragment.this,
							PrefsEditor));
			alertDialogBuilder.setNegativeButton(
					getString(android.R.string.cancel),
					new DisableCloudClickListener(RecordScreenFragment.this,
							mView, PrefsEditor));

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}

	final void handleError() {
		// Recording stops before unbinding, since the service reference is only reachable while
		// bound.
		recorderService.stopRecording();
		doUnbindService();
	}

	/**
	 * Persist RecordSession object once capture is done, discard if capture
	 * time is 2 seconds or less
	 * 
	 * @return true if the session was stored without errors
	 */
	final boolean storeModelObject() {
		boolean returnVal = true;
		// If the recording length is 2 sec or less discard the recording.
		double numSecRecorded = recorderService.getTotalPCMBBytesRecorded()
				/ (sampleRate * 2);

		if (numSecRecorded <= 2) {
			returnVal = false;
			// After onDestroy the fragment can no longer show a dialog, so the file is deleted
			// without one.
			if (!isDestroyed) {
				showAlertDialog(1);
			}

			File file = new File(recorderService.long_filename);
			if (!file.delete()) {
				Toast.makeText(getActivity(), "Unable to delete file",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Category defaultCategory = new Category(this.defaultCategory,
					getResources().getColor(
							com.belneto.clearrecordlite.R.color.blueGrey));
			String timeStamp = new SimpleDateFormat("MMMM d, y")
					.format(new Date());

			// The label is the service's short file name plus the chosen format, the same text
			// shown while recording.
			String label = recorderService.short_filename.concat(".")
					.concat(defaultFormat);

			// Get duration in string
			String recordedTime = Utils.timeToString(numSecRecorded);

			recordSession.setDurationInString(recordedTime);
			recordSession.setDuration(numSecRecorded);
			recordSession.setSampleRate(sampleRate);
			recordSession.setAudioFilePath(recorderService.long_filename);
			recordSession.setLabel(label);
			recordSession.setCaptureDate(timeStamp);
			recordSession.setCategory(defaultCategory);
			recordSession.setFormat(defaultFormat);
			recordSession.setNumberOfChannels(numOfChannels);

			boolean isStereoCapture = getActivity()
					.getSharedPreferences("params_sh", Context.MODE_PRIVATE)
					.getBoolean("isStereoCapture", false);
			// Unless stereo capture is saved as on, the session and capture parameters are forced
			// back to one channel.
			if (isStereoCapture == false) {
				numOfChannels = 1;
				recordSession.setNumberOfChannels(numOfChannels);
				acsParams.numChannels = numOfChannels;
			}
			recordSession.setBitRate(bitRate);

			try {
				// The session is inserted before its tags, which were built holding this same
				// session object.
				recordSessionDao.create(recordSession);
			} catch (SQLException e) {
				Log.e(TAG, "Exception storing record session to dataBase");
				returnVal = false;
			}
			// Update tag list
			for (Tag tag : tagList) {
				try {
					tagDao.create(tag);
				} catch (SQLException e) {
					Log.e(TAG, "Error persisting tags");
					returnVal = false;
				}
			}
			// Update category
			try {
				categoryDao.create(defaultCategory);
			} catch (SQLException e) {
				Log.e(TAG, "Error persisting category");
			}
			// Refresh model object
			try {
				// Reloads the session's fields from its stored row.
				recordSessionDao.refresh(recordSession);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Discard tag list
			tagList = null;
			Toast.makeText(getActivity(),
					recordSession.getLabel() + " saved successfully",
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent(getActivity(), PlayListActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.animator.push_left_in,
					R.animator.push_left_out);

			// The duration reported to analytics is cut to whole seconds.
			mAnalyticsApplication.reportEvent("Recording saved",
					"Format : " + recordSession.getFormat() + ", " + "Preset : "
							+ anrPreset + ", " + "File name : "
							+ recordSession.getLabel(), (int) recordSession
							.getDuration());

		}
		return returnVal;
	}

	private void showAlertDialog(int alertID) {
		switch (alertID) {
		case 1:
			DialogFragment newFragment = AlertDialogFragment.newInstance(
					com.belneto.clearrecordlite.R.string.alert_dialog_discard_session_title,
					1);

			// Request code 1 routes the dialog's result back to onActivityResult, which ignores
			// it.
			newFragment.setTargetFragment(this, 1);
			newFragment.show(getFragmentManager(), "dialog");
			break;
		}
	}

	/**
	 * Start audio capture and set parameters based on user selected preset
	 */
	final void startAudioCapture() {
		// Set Audio capture parameters
		if (anrEnable == false) {
			numOfChannels = 1;
			sampleRate = Constants.SAMPLE_RATE_48KHZ;
			acsParams.numChannels = numOfChannels;
			acsParams.maxSupp = 10;
			acsParams.micMode = 0;
			acsParams.sampleRate = sampleRate;
			acsParams.agcTarget = -25;
		} else {
			if (anrPreset.equals("Music")) {
				numOfChannels = 1;
				sampleRate = Constants.SAMPLE_RATE_48KHZ;
				acsParams.numChannels = numOfChannels;
				acsParams.maxSupp = 10;
				acsParams.micMode = 0;
				acsParams.sampleRate = sampleRate;
				acsParams.agcTarget = -25;
				// "Music" records with noise reduction off even when the preference is on.
				anrEnable = false;

			} else if (anrPreset.equals("Lecture")) {
				numOfChannels = 1;
				sampleRate = Constants.SAMPLE_RATE_16KHZ;
				acsParams.numChannels = numOfChannels;
				acsParams.maxSupp = 12;
				acsParams.micMode = 0;
				acsParams.sampleRate = sampleRate;
				acsParams.agcTarget = -10;
			} else if (anrPreset.equals("Dictation")) {
				numOfChannels = 1;
				sampleRate = Constants.SAMPLE_RATE_32KHZ;
				acsParams.numChannels = numOfChannels;
				acsParams.maxSupp = 16;
				acsParams.micMode = 0;
				acsParams.sampleRate = sampleRate;
				acsParams.agcTarget = -10;
			} else if (anrPreset.equals("Traffic")) {
				numOfChannels = 1;
				sampleRate = Constants.SAMPLE_RATE_16KHZ;
				acsParams.numChannels = numOfChannels;
				acsParams.maxSupp = 20;
				acsParams.micMode = 0;
				acsParams.sampleRate = sampleRate;
				acsParams.agcTarget = -25;
			} else if (anrPreset.equals("Meeting")) {
				numOfChannels = 1;
				sampleRate = Constants.SAMPLE_RATE_32KHZ;
				acsParams.numChannels = numOfChannels;
				acsParams.maxSupp = 12;
				acsParams.micMode = 0;
				acsParams.sampleRate = sampleRate;
				// A preset name outside the five listed leaves the rate and parameters from the
				// previous call.
				acsParams.agcTarget = -15;
			}
		}
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("params_sh", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// 10 ms of 16-bit samples
		Constants.RECORD_BUFFER_SIZE_BYTES = sampleRate * 10 * numOfChannels
				* 2 / 1000;
		int ret = recorderService.startRecording(file_cnt, anrEnable,
				defaultFormat, bitRate, acsParams);
		// Raised even when the start fails, so the next attempt gets a new number.
		file_cnt++;
		switch (ret) {
		// Any return code not listed below counts as a successful start: the record button hides,
		// the pause controls appear, camera and tag are enabled and the waveform and timer
		// runnables start.
		default:
			recordButton.setVisibility(View.INVISIBLE);
			pauseStateLayout.setVisibility(View.VISIBLE);
			snapButton.setEnabled(true);
			tagButton.setEnabled(true);
			mVisualizerView.postDelayed(updateWaveform, 10);
			recordLabelView.setVisibility(View.VISIBLE);
			durationView.setVisibility(View.VISIBLE);
			durationView.post(updateDurationTimer);
			String label = recorderService.short_filename
					.concat(".").concat(defaultFormat);
			recordLabelView.setText(label);
			break;

		case Constants.ERROR:
			mAnalyticsApplication.reportEvent("Error", "BUSY_MEMORY_CARD");
			doUnbindService();
			break;

		case Constants.BUSY_MEMORY_CARD:
			mAnalyticsApplication.reportEvent("Error", "BUSY_MEMORY_CARD");
			Toast.makeText(getActivity(),
					"Memory Card busy, reopen the application",
					Toast.LENGTH_LONG).show();
			doUnbindService();
			getActivity().finish();
			break;

		case Constants.MEMORY_UNAVAILABLE:
			mAnalyticsApplication.reportEvent("Error", "MEMORY_UNAVAILABLE");
			Toast.makeText(getActivity(), "Low Memory..Recording stopped",
					Toast.LENGTH_LONG).show();
			doUnbindService();
			getActivity().finish();
			break;

		// A read-only card only shows a message; unlike the other errors it neither unbinds the
		// service nor closes the screen.
		case Constants.READ_ONLY_SD_CARD:
			mAnalyticsApplication.reportEvent("Error", "READ_ONLY_SD_CARD");
			Toast.makeText(getActivity(),
					"Read Only SDCard.. Recording not possible",
					Toast.LENGTH_LONG).show();
			break;

		case Constants.SD_CARD_NOT_MOUNTED:
			mAnalyticsApplication.reportEvent("Error", "SD_CARD_NOT_MOUNTED");
			Toast.makeText(getActivity(),
					"SDCard is not mounted.. Recording not possible."
							+ " Mount SDCard and try again", Toast.LENGTH_LONG)
					.show();
			doUnbindService();
			getActivity().finish();
			break;

		case Constants.RECORDER_ERROR:
			mAnalyticsApplication.reportEvent("Error", "ERROR");
			doUnbindService();
			Toast.makeText(
					getActivity(),
					"Internal error occurred. Recording not possible."
							+ " Some other recorder might be running in background",
					Toast.LENGTH_LONG).show();
			getActivity().finish();
			break;
		}
	}

	/**
	 * Sets number of files for assigning corresponding file no. to new record
	 * session
	 */
	final void setFileCountForLabel() {
		String[] labelFiles;
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ClearRecord");
		// The next number is one more than the count of names the filter accepts, e.g. 4 matching
		// files give 5; a missing folder or no matches give 1.
		labelFiles = file.list(new LabelFilenameFilter(this));

		if (labelFiles == null || labelFiles.length == 0) {
			file_cnt = 1;
		} else {
			file_cnt = labelFiles.length + 1;
		}

	}

	final RecordSession createSessionWithAudio(
			RecordSession recordSessionObject, String audioFileName,
			Date fileCreatedDate, long fileSize) {

		recordSessionObject.setAudioFilePath(audioFileName);

		String timeStamp = new SimpleDateFormat("MMMM d,y")
				.format(fileCreatedDate);
		// The label is the text after the last "/" and the format the text after the last ".",
		// e.g. "/sdcard/ClearRecord/a.wav" gives "a.wav" and "wav".
		String audioFileLabel = audioFileName.substring(
				audioFileName.lastIndexOf("/") + 1, audioFileName.length());
		String fileExtension = audioFileName.substring(
				audioFileName.lastIndexOf(".") + 1, audioFileName.length());
		Category category = new Category(getString(R.string.default_category));
		recordSessionObject.setLabel(audioFileLabel);
		recordSessionObject.setCaptureDate(timeStamp);
		recordSessionObject.setFormat(fileExtension);
		recordSessionObject.setCategory(category);

		// Defaults used when the header gives nothing better or reading fails: mono, 16 kHz and
		// zero seconds; the session is still inserted in that case.
		double numSecRecorded = 0;
		int channels = 1;
		int sampleRate = Constants.SAMPLE_RATE_16KHZ;

		try {
			if (fileExtension.equals("wav")) {

				RandomAccessFile wave_reader = new RandomAccessFile(
						audioFileName, "rw");

				// Reads the 44-byte header; the pair of bytes at 24 and 25 is compared with three
				// fixed pairs, and any other pair keeps the 16 kHz default.
				byte[] buffertemp = new byte[44];
				wave_reader.read(buffertemp);
				if (buffertemp[24] == (byte) 0x80 && buffertemp[25] == 0x3E) {

					sampleRate = Constants.SAMPLE_RATE_16KHZ;

				} else if (buffertemp[24] == (byte) 0x00
						&& buffertemp[25] == 0x7D) {

					sampleRate = Constants.SAMPLE_RATE_32KHZ;

				} else if (buffertemp[24] == (byte) 0x80
						&& buffertemp[25] == (byte) 0xBB) {

					sampleRate = Constants.SAMPLE_RATE_48KHZ;
				}
				// Byte 22 is the WAV channel count; a file too short to hold it keeps the default.
				if (buffertemp[22] > 0) {
					channels = buffertemp[22];
				}
				long timeInOneSec = sampleRate * 2 * channels;
				// Both operands are long, so duration is whole seconds with the header counted in
				// the size, e.g. 960044 bytes at 48000 Hz mono gives 10.
				numSecRecorded = fileSize / timeInOneSec;
				wave_reader.close();
			} else {
				RandomAccessFile aac_reader = new RandomAccessFile(
						audioFileName, "rw");
				byte[] mybuffer = new byte[7];
				aac_reader.read(mybuffer);
				// Channels are the low bit of header byte 2 added to the top two bits of byte 3.
				byte mychannels = mybuffer[2];
				byte mychannel = (byte) (mychannels & 1);
				channels = (mybuffer[3] >> 6 & 0x03) + mychannel;
				// Bits 2 to 5 of byte 2 form the ADTS sampling-frequency index; only indexes 3, 5
				// and 8 are mapped, and others keep 16 kHz.
				mychannels = (byte) ((mychannels >> 2) & (byte) 0xf);
				if (mychannels == 3) {
					sampleRate = Constants.SAMPLE_RATE_48KHZ;
				} else if (mychannels == 5) {
					sampleRate = Constants.SAMPLE_RATE_32KHZ;
				} else if (mychannels == 8) {
					sampleRate = Constants.SAMPLE_RATE_16KHZ;
				}

				// ADTS frame length spans bytes 3 to 5 of the header
				aac_reader.seek(0);
				aac_reader.skipBytes(3);
				// The 13-bit length is the low two bits of byte 3, all of byte 4 and the top three
				// bits of byte 5, e.g. byte 4 of 32 with the others zero gives 256.
				int firstByte = (aac_reader.readUnsignedByte() & 3) << 11;
				int secondByte = aac_reader.readUnsignedByte() << 3;
				int sum = firstByte + secondByte;
				int fourthByte = aac_reader.readUnsignedByte();
				int fifthByte = (fourthByte & 224) >> 5;
				int frameLength = sum + fifthByte;
				double frameBits = frameLength * 8.0;
				// The bitrate is estimated from the first frame's length in bits divided by its
				// time, 1024 samples at the sample rate. For example, a 256-byte frame at 32000 Hz
				// gives 256 * 8 / 0.032 = 64000, which snaps to 64.
				double frameTime = 1024.0 / sampleRate;
				double bitsPerSecond = frameBits / frameTime;

				int bitrate = (int) bitsPerSecond;
				// Estimates near the four supported rates snap to 64, 96, 128 or 192; any other
				// estimate is stored unchanged in bits per second.
				if ((bitrate > 60000) && (bitrate < 70000)) {
					bitrate = 64;
				} else if ((bitrate > 90000) && (bitrate < 100000)) {
					bitrate = 96;
				} else if ((bitrate > 125000) && (bitrate < 135000)) {
					bitrate = 128;
				} else if ((bitrate > 185000) && (bitrate < 197000)) {
					bitrate = 192;
				}
				recordSessionObject.setBitRate(bitrate);

				// Duration assumes every frame has the first frame's length, so it equals the
				// frame count times the frame time. For example, 256000 bytes with 256-byte frames at
				// 32000 Hz gives 1000 * 0.032 = 32 s. A zero frame length divides to infinity.
				numSecRecorded = fileSize * frameTime / frameLength;
				aac_reader.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		recordSessionObject.setNumberOfChannels(channels);
		recordSessionObject.setSampleRate(sampleRate);
		recordSessionObject.setDuration(numSecRecorded);

		// Get duration in string
		String recordedTime = Utils.timeToString(numSecRecorded);
		recordSessionObject.setDurationInString(recordedTime);

		try {
			recordSessionDao.create(recordSessionObject);
		} catch (SQLException e) {
			Log.e(TAG, "Error persisting restored session");
		}

		return recordSessionObject;

	}

	/**
	 * Alert dialog for rating
	 */
	final void ratingAlert() {
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = appSharedPrefs.edit();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// The "Rate Now" button has no click listener of its own; the show listener receives the
		// dialog and editor once it is displayed.
		alertDialog.setTitle("Information")
				.setMessage("Do you want to Rate our application?")
				.setPositiveButton("Rate Now", null)
				.setNeutralButton("Not Now", new NoOpCancelListener(this))
				.setNegativeButton("Never Ask",
						new AppRatedClickListener(this, editor));
		AlertDialog dialog = alertDialog.create();
		dialog.setOnShowListener(new RatingDialogShowListener(this, dialog,
				editor));
		dialog.show();

	}

	/**
	 * Shows premium dialog on accessing Camera and Tag feature
	 * 
	 * @param dialogBoxId 1 for the tag feature, 2 for the camera feature
	 */
	final void showPremiumDialog(int dialogBoxId) {
		// The "Get now" button has no click listener here; the show listener receives the dialog
		// once it is shown.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog
				.setTitle(R.string.premium_required)
				.setPositiveButton(getString(R.string.get_now), null)
				.setNegativeButton(getString(R.string.alert_dialog_cancel),
						new RecordPremiumCancelListener(this));
		// Id 1 gives the tag message and id 2 the camera message; any other id leaves the dialog
		// with a title and no message.
		switch (dialogBoxId) {
		case 1:
			alertDialog.setMessage(R.string.tag_message);
			break;
		case 2:
			alertDialog.setMessage(R.string.image_message);
			break;

		}
		AlertDialog dialog = alertDialog.create();
		dialog.setOnShowListener(new RecordPremiumDialogShowListener(this, dialog));
		dialog.show();

	}
}
