/*
 * Drives the editor of one recording. onCreateView reads the shared session and wires the views to
 * listener objects, then fills the waveform in one of three ways: from a cached JSON file, from
 * the WAV through WaveformLoadTask, or through AacDecodeTask, which first decodes to a temp WAV.
 * An edit runs in steps. setWaveform turns range-bar fractions into even byte offsets, trimAudio
 * or cutAudio records the bounds and redraws, a save dialog leads to AudioEditSaveTask, and
 * disableEditMode resets the state. Playback threads share the volatile fields and
 * lockAudioThread, and dialog results return through onActivityResult keyed by action.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordV2.service.PlayBackService;
import com.belneto.clearrecordlite.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The editor of one recording. Normal playback goes through the bound PlayBackService, playback
 * in edit mode through a local EditModePlaybackThread; the listeners, runnables and tasks of the editor
 * read and write the fields below directly. Byte offsets and lengths refer to the WAV being edited
 * (the recording itself, or the decoded temp file for aac), header included.
 */
public class EditScreenFragment extends Fragment {

	static final String TAG = "EditScreenFragment";

	// Time-scale modification for the local thread, in the same library PlayBackService loads
	static {
		System.loadLibrary("");
	}

	native int createtsm(int samplePerSec, int tempo);

	native int controltsm(int tempo);

	native int processtsm(byte[] input, byte[] samples, int maxSampleCount);

	native int deletetsm();

	/**
	 * Created with the fragment on the UI thread, so its posts run there.
	 */
	final Handler handler = new Handler();
	/**
	 * stopPlaying clears playAudio and mAudioPaused under this monitor and then calls notifyAll,
	 * so a playback thread waiting on it while paused wakes and sees that playback has ended.
	 */
	final Object lockAudioThread = new Object();
	/**
	 * Each runnable and listener below receives this fragment and works directly on its fields.
	 */
	Runnable updateSeekBar = new SeekBarUpdateRunnable(this);
	Runnable updateSeekBarInTrimMode = new TrimModeSeekBarRunnable(this);
	Runnable updateSeekBarInCutMode = new CutModeSeekBarRunnable(this);
	Runnable updateDurationTimer = new PlayDurationUpdater(this);
	Runnable mediaCompleteUpdate = new PlaybackResetRunnable(this);
	SeekBar.OnSeekBarChangeListener seekChangeListener = new PlaybackSeekBarListener(this);
	BroadcastReceiver broadcastReceiver = new PlayBackActionReceiver(this);
	ServiceConnection mConnection = new PlayBackServiceConnection(this);
	View.OnClickListener buttonClickListener = new EditButtonClickListener(this);
	PlayBackService playBackService;

	private DatabaseHelper databaseHelper = null;
	Dao<RecordSession, Integer> recordSessionDao;
	Dao<Tag, Integer> tagDao;
	RecordSession currentRecordSession;
	AnalyticsApplication mAnalyticsApplication;
	InterstitialAd interstitialAd;

	boolean isWav;
	int sampleRate;
	int channelCountCodec;
	String recordDuration;
	String recordNameWithoutFormat;
	String tempDecodedFilePath = Constants.TEMP_WAV_PATH;
	File graphDataDirectory = new File(Constants.APP_DATA_PATH, Constants.GRAPH_DATA_DIRECTORY);
	/**
	 * Holds 700 entries; loadGraphFile drops cached points beyond that.
	 */
	short[] minMaxValuePairs = new short[700];
	short[] trimmedMinMaxPairs = new short[700];
	short[] cutMinMaxPairs = new short[700];
	Bitmap[] thumbnails;
	int numTags;
	boolean mShareMetadata;

	// Playback state, shared with the playback threads
	volatile long fileLength;
	volatile boolean isTempFileLengthFound;
	volatile long fileReadIndex;
	byte[] fileDataBuffer = new byte[1024];
	RandomAccessFile playFile;
	AudioTrack mAudioTrack;
	long decodedFileLength;
	boolean recreateCodec;
	int skipLength;
	/**
	 * Set together with seekInBytes by seekAudioOnEdit so a playing thread jumps to that byte
	 * offset.
	 */
	volatile boolean seekAudio;
	volatile long seekInBytes;
	volatile boolean playAudio;
	volatile boolean mAudioPaused;
	volatile int currentTsmSpeed = 100;
	boolean seekedWhenPaused;
	boolean seekedWhenPausedTimer;
	double seekedWhenPausedPosition;
	boolean seekedWhenStopped;
	double tagDuration;

	// Edit state
	volatile boolean isEditMode;
	volatile boolean isTrimMode;
	volatile boolean isCutMode;
	volatile boolean isZoomMode;
	/**
	 * Selection bounds in bytes, kept even by setWaveform.
	 */
	volatile long fileStartPoint;
	volatile long fileEndPoint;
	/**
	 * Used both as the kept range of a trim and as the window shown while zoomed.
	 */
	long trimStartPoint;
	long trimEndPoint;
	long trimAudioLength;
	long cutStartPoint;
	long cutEndPoint;
	int cutAudioLength;
	long cutFileLength;
	double oldMinValue;
	double oldNormalizedMinValue;
	double oldNormalizedMaxValue;
	/**
	 * All three seek bars run from 0 to this value, so progress / seekMax gives a fraction of the
	 * recording.
	 */
	int seekMax = 1000;
	boolean needsSave;
	boolean reencodeFile;
	boolean resyncDropboxAudio;
	boolean resyncDropboxMeta;

	// AAC decoding to the temp WAV
	boolean needsProgressDialog;
	volatile boolean tempWavBeingGenerated;
	volatile boolean isTempWavGenerated;
	boolean firstTimePlay;
	/**
	 * Kept so onDestroy can cancel a decode still running.
	 */
	AacDecodeTask retrieveAudioAAC;
	ProgressDialog loadingDialog;

	// Views
	WaveformView mWaveformView;
	SeekBar seekBar;
	RangeSeekBar<Integer> rangeSeekBar;
	SeekBar seekBarLeft;
	SeekBar seekBarRight;
	LinearLayout.LayoutParams lParamsLeft;
	LinearLayout.LayoutParams lParamsRight;
	View playButton;
	Button tsmButton;
	View zoomButton;
	View zoomOutButton;
	View saveButton;
	View undoButton;
	View trimAudioButton;
	View cutAudioButton;
	View editAudioButton;
	View addTagButton;
	TextView playDurationText;
	TextView recordLabelText;
	ProgressBar progressBar;
	View editorBody;
	View editControls;
	View normalControls;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_screen, container, false);
		mAnalyticsApplication = new AnalyticsApplication(getActivity(), TAG);
		try {
			recordSessionDao = getHelper().getSimpleDataDao();
			tagDao = getHelper().getTagDao();
		} catch (SQLException e) {
			Log.e(TAG, "Database exception");
		}
		// The activity's session object is shared, so notes and tags changed there are seen here
		currentRecordSession = ((EditContainerActivity) getActivity()).recordSession;
		String label = currentRecordSession.getLabel();
		// Any format other than "wav" goes through the AAC decode path below.
		isWav = currentRecordSession.getFormat().equalsIgnoreCase("wav");
		sampleRate = currentRecordSession.getSampleRate();
		channelCountCodec = currentRecordSession.getNumberOfChannels();
		recordDuration = currentRecordSession.getDurationInString();
		// The label must contain a dot, or lastIndexOf returns -1 and substring throws; for
		// example "talk.wav" gives "talk".
		recordNameWithoutFormat = label.substring(0, label.lastIndexOf("."));
		graphDataDirectory.mkdirs();

		mWaveformView = (WaveformView) view.findViewById(R.id.waveformView);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		rangeSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.rangeSeekBar);
		seekBarLeft = (SeekBar) view.findViewById(R.id.seekBarLeft);
		seekBarRight = (SeekBar) view.findViewById(R.id.seekBarRight);
		playButton = view.findViewById(R.id.playButton);
		tsmButton = (Button) view.findViewById(R.id.tsm_button);
		zoomButton = view.findViewById(R.id.zoomWaveform);
		zoomOutButton = view.findViewById(R.id.zoomOutWaveform);
		saveButton = view.findViewById(R.id.saveButton);
		undoButton = view.findViewById(R.id.undoButton);
		trimAudioButton = view.findViewById(R.id.trimButton);
		cutAudioButton = view.findViewById(R.id.cutButton);
		editAudioButton = view.findViewById(R.id.editButton);
		addTagButton = view.findViewById(R.id.tagButton);
		playDurationText = (TextView) view.findViewById(R.id.playDurationText);
		recordLabelText = (TextView) view.findViewById(R.id.recordLabelText);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		editorBody = view.findViewById(R.id.editorBody);
		editControls = view.findViewById(R.id.editControls);
		normalControls = view.findViewById(R.id.normalControls);

		// One listener object serves all twelve buttons.
		for (int id : new int[]{R.id.playButton, R.id.rewindButton, R.id.forwardButton, R.id.trimButton,
				R.id.cutButton, R.id.tsm_button, R.id.saveButton, R.id.undoButton, R.id.tagButton,
				R.id.zoomWaveform, R.id.zoomOutWaveform, R.id.editButton}) {
			view.findViewById(id).setOnClickListener(buttonClickListener);
		}
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarChangeListener(this));
		seekBarLeft.setOnSeekBarChangeListener(new LeftHandleSeekListener(this));
		seekBarRight.setOnSeekBarChangeListener(new RightHandleSeekListener(this));
		lParamsLeft = (LinearLayout.LayoutParams) seekBarLeft.getLayoutParams();
		lParamsRight = (LinearLayout.LayoutParams) seekBarRight.getLayoutParams();
		// A shared maximum lets every seek bar's progress convert to a fraction with the same
		// divisor.
		seekBar.setMax(seekMax);
		seekBarLeft.setMax(seekMax);
		seekBarRight.setMax(seekMax);
		// Edit and tag stay disabled and dimmed until a waveform is available; loadGraphFile
		// enables them for a cached one.
		editAudioButton.setEnabled(false);
		editAudioButton.setAlpha(0.5f);
		addTagButton.setEnabled(false);
		addTagButton.setAlpha(0.5f);
		recordLabelText.setText(label);
		playDurationText.setText("00:00/" + recordDuration);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new TagPositionLayoutListener(this, view));

		// The thumbnails are loaded before the waveform so the menu refreshed after it sees them
		new TagCountTask(this).execute();
		new ThumbnailLoadTask(this).execute();
		// Order of preference: the cached JSON, then a direct read of a WAV, otherwise decoding
		// the AAC to the temp WAV, which is the only path that sets firstTimePlay.
		if (checkGraphFileExists()) {
			loadGraphFile();
		} else if (isWav) {
			new WaveformLoadTask(this).execute(currentRecordSession.getAudioFilePath());
		} else {
			firstTimePlay = true;
			retrieveAudioAAC = new AacDecodeTask(this);
			retrieveAudioAAC.execute();
		}
		setHasOptionsMenu(true);
		return view;
	}

	/**
	 * Shows the waveform cached by WaveformLoadTask at an earlier opening.
	 */
	private void loadGraphFile() {
		try {
			// The cache is named after the full label plus ".txt" and holds "file_length" and
			// "data_points".
			JSONObject graphJson = new JSONObject(Utils.readFile(new File(graphDataDirectory,
					currentRecordSession.getLabel() + ".txt").getAbsolutePath()));
			fileLength = graphJson.getLong("file_length");
			JSONArray dataPoints = graphJson.getJSONArray("data_points");
			// Both bounds apply: a shorter cache leaves the remaining entries as they were, and a
			// longer one is cut at 700.
			for (int i = 0; i < dataPoints.length() && i < minMaxValuePairs.length; i++) {
				minMaxValuePairs[i] = (short) dataPoints.getInt(i);
			}
		} catch (IOException | JSONException e) {
			// A read or parse error is only logged; the view is still drawn from the array as it
			// stands and the controls are enabled.
			Log.e(TAG, "Error reading the waveform cache");
		}
		mWaveformView.updateVisualizer(minMaxValuePairs);
		editAudioButton.setEnabled(true);
		addTagButton.setEnabled(true);
		editAudioButton.setAlpha(1.0f);
		addTagButton.setAlpha(1.0f);
		// fileLength is already known from the cache, so no temp file has to be measured.
		isTempFileLengthFound = true;
		// The seek listener is attached only now that fileLength is set.
		seekBar.setOnSeekBarChangeListener(seekChangeListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Banner and interstitial ads load only in the lite flavour, so interstitialAd stays null
		// otherwise.
		if (MyApplication.appFlavour.equals("lite")) {
			AdView adView = (AdView) getView().findViewById(R.id.ad_view);
			adView.setAdListener(new AdLoadedListener(this, adView));
			adView.loadAd(new AdRequest.Builder().build());
			interstitialAd = new InterstitialAd(getActivity());
			interstitialAd.setAdListener(new InterstitialAdListener(this));
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (retrieveAudioAAC != null) {
			// Cancelling with interrupt allowed stops a decode still running after the screen is
			// gone.
			retrieveAudioAAC.cancel(true);
		}
		// stopPlaying runs before the unbind because it still needs playBackService to stop the
		// service's playback.
		stopPlaying();
		handler.removeCallbacks(mediaCompleteUpdate);
		// Unregistering the receiver and unbinding happen only when playBackService is set.
		if (playBackService != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
			getActivity().unbindService(mConnection);
			playBackService = null;
		}
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_screen, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// thumbnails stays null until ThumbnailLoadTask fills it, and the pictures item stays
		// hidden until then.
		menu.findItem(R.id.pictures_item).setVisible(thumbnails != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.pictures_item:
			showContentFragment(new ImageDisplayFragment(), "ImageDisplayFragment");
			return true;
		case R.id.notes_item:
			showContentFragment(new NotesDisplayFragment(), "NotesDisplayFragment");
			return true;
		case R.id.share_item:
			// The preference is read at click time with a default of false, so a change in
			// settings applies to the next share.
			mShareMetadata = PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getBoolean(getString(R.string.PREF_KEY_SHARE_METADATA), false);
			new ShareSessionTask(this).execute();
			return true;
		case R.id.rename_item:
			showAlertDialog(Constants.ACTION_RENAME);
			return true;
		case R.id.delete_item:
			showAlertDialog(Constants.ACTION_DELETE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showContentFragment(Fragment fragment, String tag) {
		// The editor is hidden while the panel is shown; hideContentFragment shows it again.
		editorBody.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().add(R.id.contentFrame, fragment, tag).commit();
	}

	/**
	 * Closes the picture or notes panel; a note edited there is stored with the session.
	 */
	void hideContentFragment(String tag) {
		// The tag must name a fragment added by showContentFragment, since findFragmentByTag
		// returning null would make remove fail.
		getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(tag)).commit();
		editorBody.setVisibility(View.VISIBLE);
		if (tag.equals("NotesDisplayFragment")) {
			new ModelPersistTask(this).execute();
		}
	}

	void doBindService() {
		Intent intent = new Intent(getActivity(), PlayBackService.class);
		// The id is sent as an int extra under the same key that EditContainerActivity reads.
		intent.putExtra("currentSessionId", (int) currentRecordSession.getSessionId());
		intent.putExtra("currentSessionPath", currentRecordSession.getAudioFilePath());
		// Binding completes asynchronously through mConnection, and BIND_AUTO_CREATE starts the
		// service if it is not running.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Stops the service's or the local playback; a paused player is released first, or its thread
	 * would keep waiting.
	 */
	void stopPlaying() {
		// The service is stopped only for normal playback; in edit or trim mode it is not playing,
		// so only the local thread is stopped, through the flags below.
		if (playBackService != null && playAudio && !isEditMode && !isTrimMode) {
			if (mAudioPaused) {
				// A paused service is resumed before stopping, so its player thread is not left
				// waiting.
				playBackService.resumePlayBack();
			}
			playBackService.stopPlayBack();
		}
		synchronized (lockAudioThread) {
			playAudio = false;
			mAudioPaused = false;
			lockAudioThread.notifyAll();
		}
		// The UI reset runs every time, even when nothing was playing.
		onPlayBackComplete();
	}

	void onPlayBackComplete() {
		playAudio = false;
		mAudioPaused = false;
		seekBar.removeCallbacks(updateSeekBar);
		seekBar.removeCallbacks(updateSeekBarInTrimMode);
		seekBar.removeCallbacks(updateSeekBarInCutMode);
		playDurationText.removeCallbacks(updateDurationTimer);
		playButton.setBackground(getResources().getDrawable(R.drawable.play));
		seekBar.setProgress(0);
		mWaveformView.resetProgress();
		playDurationText.setText("00:00/" + recordDuration);
	}

	boolean checkGraphFileExists() {
		return new File(graphDataDirectory, currentRecordSession.getLabel() + ".txt").exists();
	}

	/**
	 * Shows the edit controls; reset selects 40-70% of the recording as on a first entry.
	 */
	void enableEditMode(boolean reset) {
		// With reset false, the selection already on the range bar and waveform is kept.
		isEditMode = true;
		normalControls.setVisibility(View.GONE);
		editControls.setVisibility(View.VISIBLE);
		if (reset) {
			// The range values 40 and 70 match the fractions 0.4 and 0.7 passed to setWaveform
			// below.
			rangeSeekBar.setSelectedMinValue(40);
			rangeSeekBar.setSelectedMaxValue(70);
			setWaveform(0.4, 0.7);
			mWaveformView.hideShowTags(false);
			saveButton.setAlpha(0.5f);
			zoomButton.setAlpha(1.0f);
			zoomOutButton.setAlpha(0.5f);
		}
	}

	void disableEditMode() {
		stopPlaying();
		isEditMode = false;
		isTrimMode = false;
		isCutMode = false;
		isZoomMode = false;
		mWaveformView.setNormalMode();
		mWaveformView.deselectAudio();
		mWaveformView.setIsCutTrimDone(false);
		mWaveformView.hideShowTags(true);
		populateTagPositions();
		// The selection spans the whole file again, which the local playback thread would play.
		fileStartPoint = 0;
		fileEndPoint = fileLength;
		editControls.setVisibility(View.GONE);
		normalControls.setVisibility(View.VISIBLE);
		trimAudioButton.setEnabled(true);
		trimAudioButton.setAlpha(1.0f);
		cutAudioButton.setEnabled(true);
		cutAudioButton.setAlpha(1.0f);
		saveButton.setAlpha(0.5f);
		needsSave = false;
		// A saved edit is uploaded again when sync is on (on wifi only, if so set)
		if (MyApplication.enableDropBoxSync && (resyncDropboxAudio || resyncDropboxMeta)) {
			NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// With wifi-only off, the sync always runs; with it on, it runs only on a connected
			// wifi network. The flags are cleared only when the task is started, so a later exit
			// tries again.
			if (!MyApplication.enableWifiOnlySync || (network != null && network.isConnected()
					&& network.getType() == ConnectivityManager.TYPE_WIFI)) {
				new DropboxResyncTask(this).execute();
				resyncDropboxAudio = false;
				resyncDropboxMeta = false;
			}
		}
	}

	/**
	 * Applies a selection given as fractions of the waveform shown (of the zoom window when zoomed).
	 */
	void setWaveform(double minValue, double maxValue) {
		// A fraction of exactly 1.0 is clamped so the end stays inside the data; for example, a
		// length of 100000 gives an end of 99900 rather than 100000.
		if (maxValue == 1.0) {
			maxValue = 0.999;
		}
		// When zoomed, the fractions refer to the trim window. For example, with trimStartPoint
		// 20000 and trimAudioLength 10000, a minValue of 0.5 gives fileStartPoint 25000.
		long length = isZoomMode ? trimAudioLength : fileLength;
		long offset = isZoomMode ? trimStartPoint : 0;
		fileStartPoint = (long) (minValue * length) + offset;
		fileEndPoint = (long) (maxValue * length) + offset;
		// Odd offsets are rounded up to a 2-byte boundary, the size of one 16-bit sample; 12345
		// becomes 12346.
		if (fileStartPoint % 2 != 0) {
			fileStartPoint++;
		}
		if (fileEndPoint % 2 != 0) {
			fileEndPoint++;
		}
		oldMinValue = minValue;
		rangeSeekBar.setMinText(Utils.timeToString(currentRecordSession.getDuration() * minValue));
		rangeSeekBar.setMaxText(Utils.timeToString(currentRecordSession.getDuration() * maxValue));
		mWaveformView.setProgressStart(minValue);
		mWaveformView.selectAudio(minValue, maxValue);
	}

	/**
	 * Zooms in: the selection becomes the window that the trim fields describe while zoomed.
	 */
	void fitSelectedAudioToScreen() {
		isZoomMode = true;
		// The current selection becomes the zoom window that later setWaveform calls scale into.
		trimStartPoint = fileStartPoint;
		trimEndPoint = fileEndPoint;
		trimAudioLength = trimEndPoint - trimStartPoint;
		// An AAC recording is read from its decoded temp WAV.
		new TrimWaveformTask(this).execute(isWav ? currentRecordSession.getAudioFilePath() : tempDecodedFilePath);
	}

	/**
	 * Zooms out; the selection restored on the range bar is applied to the whole recording again.
	 */
	void zoomOutWaveform() {
		isZoomMode = false;
		mWaveformView.setNormalMode();
		// isZoomMode is cleared first, so these fractions map onto the whole recording again.
		setWaveform(rangeSeekBar.getNormalizedMinValue(), rangeSeekBar.getNormalizedMaxValue());
		zoomButton.setAlpha(1.0f);
		zoomOutButton.setAlpha(0.5f);
	}

	void seekAudioOnEdit() {
		// This takes effect only while playing; fileReadIndex is moved at once so position
		// displays show the new start before the thread seeks.
		if (playAudio) {
			seekInBytes = fileStartPoint;
			fileReadIndex = fileStartPoint;
			seekAudio = true;
		}
	}

	void trimAudio() {
		// Playback is stopped before the mode changes, so no thread keeps reading the old range.
		stopPlaying();
		isTrimMode = true;
		trimStartPoint = fileStartPoint;
		trimEndPoint = fileEndPoint;
		trimAudioLength = trimEndPoint - trimStartPoint;
		new TrimWaveformTask(this).execute(isWav ? currentRecordSession.getAudioFilePath() : tempDecodedFilePath);
		editApplied();
	}

	void cutAudio() {
		stopPlaying();
		isCutMode = true;
		cutStartPoint = fileStartPoint;
		cutEndPoint = fileEndPoint;
		// For example, with fileLength 1000044 and a selection of 200000 to 300000, cutAudioLength
		// is 100000 and cutFileLength is 900044.
		cutAudioLength = (int) (cutEndPoint - cutStartPoint);
		cutFileLength = fileLength - cutAudioLength;
		new CutWaveformTask(this).execute(isWav ? currentRecordSession.getAudioFilePath() : tempDecodedFilePath);
		editApplied();
	}

	// One edit at a time: trim and cut stay off until the edit is saved or undone
	private void editApplied() {
		trimAudioButton.setEnabled(false);
		trimAudioButton.setAlpha(0.5f);
		cutAudioButton.setEnabled(false);
		cutAudioButton.setAlpha(0.5f);
		saveButton.setAlpha(1.0f);
		needsSave = true;
	}

	/**
	 * Seeks the playback to a tag (seconds); when stopped, playback is started there.
	 */
	void seekAudioToTag(double tagPosition) {
		// When stopped, the position is stored in tagDuration with seekedWhenStopped set, and
		// playback is started through the play button.
		if (!playAudio) {
			tagDuration = tagPosition;
			seekedWhenStopped = true;
			playButton.callOnClick();
			// An unbound service gets the seek once it connects
			if (playBackService == null) {
				return;
			}
			// The service is already bound, so the flag is cleared and the seek happens here.
			seekedWhenStopped = false;
		}
		// Seconds are converted to bytes by the fraction of the duration; for example, 30 s of 120
		// s in a 1000000-byte file gives 250000.
		seekInBytes = (long) (tagPosition / currentRecordSession.getDuration() * playBackService.getFileLength());
		if (seekInBytes % 2 != 0) {
			seekInBytes++;
		}
		// The updaters are posted again so the time and the bar show the new position.
		playDurationText.post(updateDurationTimer);
		seekBar.post(updateSeekBar);
		playBackService.seekFile(seekInBytes);
	}

	void populateTagPositions() {
		ArrayList<Tag> tags = new ArrayList<Tag>(currentRecordSession.getTags());
		double[] tagPositions = new double[tags.size()];
		for (int i = 0; i < tagPositions.length; i++) {
			// Positions are passed as fractions of the session duration, from 0 to 1.
			tagPositions[i] = tags.get(i).duration / currentRecordSession.getDuration();
		}
		mWaveformView.populateTagsOnWaveform(tagPositions);
	}

	/**
	 * Moves the tags of a trimmed or cut recording (runs on the save task's thread). fileLength is
	 * still the length before the edit; tags in removed audio are dropped. A new session gets
	 * copies of the tags, the edited session has its own tags changed.
	 */
	void updateTagPositionsPostEdit(double oldDuration, ArrayList<Tag> oldTags, boolean newFileCreated) {
		// Two bytes per sample at the session rate: 44100 Hz gives 88200 bytes per second.
		double bytesPerSecond = sampleRate * 2;
		try {
			for (Tag tag : oldTags) {
				// For example, a tag at 30 s of 120 s in a 1000000-byte file sits at byte 250000.
				long tagInBytes = (long) (tag.duration / oldDuration * fileLength);
				double newDuration;
				if (isTrimMode) {
					// A trim keeps only tags inside the kept range, measured from its start. With
					// trimStartPoint 200000, a tag at 250000 moves to 50000 / 88200, about 0.57 s.
					if (tagInBytes < trimStartPoint || tagInBytes > trimStartPoint + trimAudioLength) {
						newDuration = -1;
					} else {
						newDuration = (tagInBytes - trimStartPoint) / bytesPerSecond;
					}
				} else if (tagInBytes < cutStartPoint) {
					newDuration = tag.duration;
				} else if (tagInBytes <= cutEndPoint) {
					newDuration = -1;
				} else {
					newDuration = tag.duration - cutAudioLength / bytesPerSecond;
				}
				// A negative duration marks a dropped tag: it is skipped for a new file and
				// deleted from the edited session.
				if (newFileCreated) {
					if (newDuration >= 0) {
						tagDao.create(new Tag(currentRecordSession, tag.tagName, newDuration));
					}
				} else if (newDuration >= 0) {
					tag.duration = newDuration;
					tagDao.update(tag);
				} else {
					tagDao.delete(tag);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error storing tags of the edited audio");
		}
	}

	void persistModelObject() {
		try {
			recordSessionDao.update(currentRecordSession);
		} catch (SQLException e) {
			Log.e(TAG, "Error storing record session to database");
		}
		// The list fetches its sessions again when it shows
		MyApplication.currentRecordSessionId = currentRecordSession.getSessionId();
	}

	/**
	 * Opens AlertDialogFragment for an action of Constants; its result comes back to
	 * onActivityResult with the action as request code.
	 */
	void showAlertDialog(int action) {
		int title;
		switch (action) {
		case Constants.ACTION_SAVE:
			title = R.string.save_edit_title;
			break;
		case Constants.ACTION_ADD_TAG:
			title = R.string.add_tag_title;
			break;
		case Constants.ACTION_RENAME:
			title = R.string.alert_dialog_rename_session_title;
			break;
		default:
			// ACTION_DELETE, and any other action, gets the delete title.
			title = R.string.alert_dialog_delete_title;
		}
		DialogFragment newFragment = AlertDialogFragment.newInstance(title, action);
		// The action doubles as the request code that onActivityResult switches on.
		newFragment.setTargetFragment(this, action);
		newFragment.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = currentRecordSession.getAudioFilePath();
		// The folder keeps its trailing slash, so a new name can be appended directly.
		String folder = path.substring(0, path.lastIndexOf("/") + 1);
		switch (requestCode) {
		case Constants.ACTION_SAVE:
			// The edit is read from the recording or its temp WAV and written into the same folder
			// under the chosen name with the session's format as the extension.
			new AudioEditSaveTask(this).execute(isWav ? path : tempDecodedFilePath,
					folder + data.getStringExtra("savedFileName") + "." + currentRecordSession.getFormat());
			break;
		case Constants.ACTION_ADD_TAG:
			double duration = currentRecordSession.getDuration();
			// The position is taken from the seek bar fraction, or from the service's read index
			// while it plays; progress 250 of 1000 in 120 s gives 30 s.
			double tagPosition = (double) seekBar.getProgress() / seekMax * duration;
			if (playAudio && playBackService != null) {
				tagPosition = (double) playBackService.getFileReadIndex() / playBackService.getFileLength() * duration;
			}
			new AddTagTask(this, new Tag(currentRecordSession, data.getStringExtra("tagLabel"), tagPosition)).execute();
			// The count and the drawn marker are updated at once, before AddTagTask stores the
			// tag.
			numTags++;
			mWaveformView.drawNewTag(tagPosition / duration);
			break;
		case Constants.ACTION_RENAME:
			renameSession(data.getStringExtra("sessionLabel"), folder);
			break;
		case Constants.ACTION_DELETE:
			// Playback is stopped before the audio file is deleted.
			stopPlaying();
			File audioFile = new File(path);
			audioFile.delete();
			// The scan request lets the media store drop the deleted file.
			getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioFile)));
			new File(graphDataDirectory, currentRecordSession.getLabel() + ".txt").delete();
			File[] images = new File("/sdcard/ClearRecord/" + getString(R.string.album_name)).listFiles(new EditorDeleteJpgFilter(this));
			// listFiles returns null when the album folder does not exist.
			if (images != null) {
				for (File image : images) {
					image.delete();
				}
			}
			new DeleteRecordSessionTask(this).execute();
			// The list fetches its sessions again when it shows
			MyApplication.currentRecordSessionId = currentRecordSession.getSessionId();
			// The activity finishes without waiting for DeleteRecordSessionTask to complete.
			getActivity().finish();
			break;
		}
	}

	private void renameSession(String newName, String folder) {
		File newFile = new File(folder + newName + "." + currentRecordSession.getFormat());
		// Codes 1 to 3 reject the name with the reasons shown in the messages; any other code lets
		// it through to the existence check.
		int checkStatus = Utils.checkName(newName);
		if (checkStatus == 1) {
			Toast.makeText(getActivity(), "File name exceeds the maximum length supported. Please reduce the number of characters", Toast.LENGTH_LONG).show();
		} else if (checkStatus == 2) {
			Toast.makeText(getActivity(), "Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}", Toast.LENGTH_LONG).show();
		} else if (checkStatus == 3) {
			Toast.makeText(getActivity(), "File name should have atleast a valid character", Toast.LENGTH_LONG).show();
		} else if (newFile.exists()) {
			Toast.makeText(getActivity(), "File Name already exists", Toast.LENGTH_LONG).show();
		} else {
			// The audio file, the waveform cache and the pictures are renamed together, so lookups
			// by the new label still find them.
			new File(currentRecordSession.getAudioFilePath()).renameTo(newFile);
			new File(graphDataDirectory, currentRecordSession.getLabel() + ".txt").renameTo(new File(graphDataDirectory, newFile.getName() + ".txt"));
			Utils.renamePictures(new File("/sdcard/ClearRecord/" + getString(R.string.album_name)), currentRecordSession.getLabel(), newFile.getName());
			currentRecordSession.setLabel(newFile.getName());
			currentRecordSession.setAudioFilePath(newFile.getAbsolutePath());
			recordNameWithoutFormat = newName;
			recordLabelText.setText(newFile.getName());
			new ModelPersistTask(this).execute();
		}
	}

	/**
	 * Shows the premium dialog of the lite app.
	 *
	 * @param dialogBoxId 1 for the tag feature, 2 for the playback speed, 3 for saving an edit
	 */
	void showPremiumDialog(int dialogBoxId) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.premium_required)
				.setPositiveButton(getString(R.string.get_now), null)
				.setNegativeButton(getString(R.string.alert_dialog_cancel), new NoOpDialogClickListener(this));
		// Any id outside 1 to 3 leaves the dialog without a message.
		switch (dialogBoxId) {
		case 1:
			alertDialog.setMessage(R.string.tag_message);
			break;
		case 2:
			alertDialog.setMessage(R.string.speed_message);
			break;
		case 3:
			alertDialog.setMessage(R.string.save_edit_message);
			break;
		}
		AlertDialog dialog = alertDialog.create();
		dialog.setOnShowListener(new EditPremiumDialogShowListener(this, dialog));
		dialog.show();
	}

	void showInterstitialAd() {
		// interstitialAd is only created in the lite flavour, so this is only valid there.
		interstitialAd.show();
	}

	/**
	 * Writes a 44-byte PCM WAV header at the start of the file, dataLength being the data size in
	 * bytes.
	 */
	void addWavHeader(RandomAccessFile file, int sampleRate, long dataLength) throws IOException {
		// The header is little-endian, with a RIFF size of dataLength + 36, a 16-byte fmt chunk,
		// format 1, 16 bits per sample, and the channel count taken from channelCountCodec rather
		// than a parameter. At 44100 Hz mono with 1000000 data bytes, this gives a RIFF size of
		// 1000036 and 88200 bytes per second.
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channelCountCodec).putInt(sampleRate)
				.putInt(sampleRate * 2 * channelCountCodec).putShort((short) (2 * channelCountCodec))
				.putShort((short) 16).put("data".getBytes()).putInt((int) dataLength);
		// Only the first 44 bytes are overwritten, so the caller must have left that space before
		// the sample data.
		file.seek(0);
		file.write(header.array());
	}

	// The local thread plays decoded PCM and holds no decoder, so there is nothing to free
	void freeCodec() {
	}
}
