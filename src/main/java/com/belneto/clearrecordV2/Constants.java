/*
 * Shared values for the app: storage paths, status codes, seek steps, recording preset names,
 * dialog action codes, sample rates, preference keys and broadcast action names. Int codes within
 * a group are told apart with ==, so a new code must not reuse a value already in its group.
 * Values do repeat across groups; REQUEST_LINK_TO_DBX and RECORDER_CREATED are both 5.
 */
package com.belneto.clearrecordV2;

import android.os.Environment;

public class Constants {
	/**
	 * Fixed path string. APP_DATA_PATH below is built once, at class load, from the storage
	 * directory the system reports and ends with a slash, so the two need not match.
	 */
	public static final String APP_DIR = "/sdcard/ClearRecord";
	public static final String TEMP_WAV_PATH = Constants.APP_DIR + "/tempDecode.wav";
	public static final int MAX_RECORD_BUFFER_SIZE_BYTES = 1920;
	public static final int PLAYOUT_BUFFER_SIZE_BYTES = 1024;

	/**
	 * Result and recorder state codes, numbered 0 through 10.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int MEMORY_UNAVAILABLE = 2;
	public static final int READ_ONLY_SD_CARD = 3;
	public static final int SD_CARD_NOT_MOUNTED = 4;
	public static final int RECORDER_CREATED = 5;
	public static final int RECORDER_RUNNING = 6;
	public static final int RECORDER_STOPPED = 7;
	public static final int RECORDER_PAUSED = 8;
	public static final int RECORDER_ERROR = 9;
	public static final int BUSY_MEMORY_CARD = 10;

	public static final int TIME_FROM_END = 1;
	public static final int SEEK_TIME_FOR_2_MIN = 1;
	public static final int SEEK_TIME_FOR_10_MIN = 2;
	public static final int SEEK_TIME_FOR_60_MIN = 5;
	public static final int SEEK_TIME_FOR_60_PLUS_MIN = 10;
	
	public static final String APP_DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ClearRecord/";
	public static final String GRAPH_DATA_DIRECTORY = "PrivateData";
	public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	public static final String REC_PRESET_LECTURE = "Lecture";
	public static final String REC_PRESET_MEETING = "Meeting";
	public static final String REC_PRESET_DICTATION = "Dictation";
	public static final String REC_PRESET_TRAFFIC = "Traffic";
	public static final String REC_PRESET_MUSIC = "Music";
	
	/**
	 * AlertDialogFragment compares these codes to pick the dialog body and to decide whether to
	 * add a cancel button; the codes need not be in order.
	 */
	public static final int ACTION_ADD_TAG = 3;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_RENAME = 4;
	public static final int ACTION_SAVE = 2;
	public static final int ACTION_DISABLE_WIFI_SYNC = 6;
	public static final int OPEN_SETTINGS = 7;
	
	public static final int STATUS_SERVICE_RUNNING = 0;

	/**
	 * Not final, so code can reassign it at run time, unlike the other buffer sizes here.
	 */
	public static int RECORD_BUFFER_SIZE_BYTES = 1280;
	
	public static final int SAMPLE_RATE_16KHZ = 16000;
	public static final int SAMPLE_RATE_32KHZ = 32000;
	public static final int SAMPLE_RATE_44KHZ = 44100;
	/**
	 * AcsParameters uses this as its default sample rate.
	 */
	public static final int SAMPLE_RATE_48KHZ = 48000;
	public static final String VERSION_CODE = "versionCode";
	
	public static final String PREFS_FILE_MODEL = "ModelPrefsFile";
	public static final String PREFS_CATEGORY_MODEL = "ModelPrefsCategoryFile"; 
	
	public static final int REQUEST_LINK_TO_DBX = 5;
	public static final String STEREO_CAPTURE_SUPPORT = "isStereoCapture";
	
	public static final String ACTION_REC_STOP = "rec_stop";
	public static final String ACTION_REC_PLAY_PAUSE = "rec_play_pause";
	public static final String ACTION_REC_TAG = "rec_tag";
	public static final String ACTION_PB_STOP = "pb_stop";
	public static final String ACTION_PB_PLAY_PAUSE = "pb_play_pause";
	public static final String ACTION_PB_COMPLETE = "pb_complete";
	public static final String ACTION_PAUSE_RECORDING = "recording_pause";
	public static final String ACTION_RESUME_RECORDING = "recording_resume";
	
	//ACS constants
	public static final int TSM_INPUT_BUFFER_SIZE = 5130;
}
