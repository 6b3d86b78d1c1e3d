package com.belneto.clearrecordV2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordlite.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class BelnetoRecorderService extends Service implements Runnable {
	//Variable declarations
	static final long BYTES_PER_MEGA_BYTE = 1048576L;

	public static final String TAG = "CLEAR_RECORD";

	private File currentDumpFolder;
	int MEM_THRESHOLD = 20; // in MB
	private static final int CRR_ID = 15787096;

	ByteBuffer inputBuffer;
	byte[] version = new byte[100];
	ByteBuffer[] codecInputBuffers;
	ByteBuffer[] codecOutputBuffers;

	public Semaphore recorderRecord = new Semaphore(1); // Held while the AudioRecord instance is in use

	AudioRecord m_BelnetoRecorder;					// Instance of AudioRecord
	int m_isRecordingStarted=0;
	static int m_recorderStatus;					// This variable will indicate the status of the recorder
	int m_stopRecording = 1;						// This is a flag set to stop recording
	int m_pauseRecording = 0;						// This is a flag set to pause recording

	double mRmsValue;								// This variable holds the rms values of the buffer
	double m_totalBytesRecorded = 0 ;				// This variable holds the number of PCM bytes recorded
	double m_recordingDuration = 0 ;				// Duration of the recording in milliseconds
	double m_totalBytesEncoded = 0;					// Number of encoded bytes written

	int m_sampleRate = Constants.SAMPLE_RATE_16KHZ;						// sampleRate
	int m_recorderStatusBeforeCall;					// Status of the recorder before a phone call was received
	boolean callStarted;							// Indicates if a call has been received

	NotificationManager m_notificationManager;		// NotificationManager Instance
	Notification m_belnetoNotification;				// Notifications ,if used ,the instance of the notification

	int mNumOfChannels = 1;							// Indicates the number of channels

	private int mBitRate = 64;						// Bitrate for the encoder

	NotificationManager mNotificationManager;		// mNotificationManager
	NotificationCompat.Builder mBuilder;			// Builder for the notification

	private String mFormat;							// Format of recording WAV/AAC

	MediaCodec m_MediaCodec = null;					// MediaCodec instance
	MediaFormat m_Format;							// MediaFormat instance
	public int m_anrFlag = 1;						// Flag indicating if ANR is enabled

	Thread m_recordThread;							// The thread in which recording is done
	Semaphore m_stopRecord = new Semaphore(1);		// Semaphore to close the recording thread
	Semaphore m_pauseRecord = new Semaphore(1);		// Semaphore to pause recording 

	DataOutputStream dataOutputStream;				// DataoutputStream to which recording data is written
	FileOutputStream fileOutputStream;				// FileOutputStream to which recording data is written
	FileInputStream fileInputStream;				// Not used any more

	String long_filename;							// Long filename of the recording
	String short_filename;							// Short filename of the recording

	BroadcastReceiver mExternalStorageReceiver;		// Used to listen to the SD card changes
	boolean m_checkMemory;							// Flag indicating if memory check is to be done
	Thread m_checkMemoryThread;						// Memory check Thread
	final IBinder m_binder = new LocalBinder();		// Instance of the binder
	BroadcastReceiver mCallObserver;				// Used to listen to phone calls
	boolean isNotificationOpen = false;				// Notification status
	byte[] m_inputData;								// The buffer to hold PCM data
	private AnalyticsApplication mAnalyticsApplication; // Analytics application instance
	private String acsParamsSharedPrefKey = "acsParamsCopied";

	//This binder is used to communicate with Activities
	public class LocalBinder extends Binder {
		public BelnetoRecorderService GetService(){
			return BelnetoRecorderService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_totalBytesRecorded = 0;
		// Status codes are the recorder states of Constants, shared with getStatus callers.
		m_recorderStatus = Constants.RECORDER_CREATED;
		startWatchingExternalStorage();
		startWatchingPhoneCalls();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_recorderStatus = Constants.RECORDER_STOPPED;
		// Zero permits means a recording holds the AudioRecord. Its record thread is stopped so
		// that it finalises the file and releases the recorder before the service goes away.
		if (recorderRecord.availablePermits() == 0) {
			stopRecording();
		}

		if (isNotificationOpen == true)
			removeNotification();
		stopWatchingExternalStorage();
		stopWatchingPhoneCalls();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	private void showNotification() {
		//This is a notification which is shown in the notification bar of the phone
		isNotificationOpen = true;
		Intent notificationIntent = new Intent(this, RecordContainerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_ACTIVITY_SINGLE_TOP reuses an existing activity on top instead of stacking a new
		// one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// Intent definitions for notification buttons
		// Intent definition to Start/Pause Recording
		Intent intentRecord = new Intent(this, NotificationReceiver.class);
		intentRecord.setAction(Constants.ACTION_REC_PLAY_PAUSE);
		// The three broadcasts share request code 0 but differ by action, so each keeps its own
		// PendingIntent.
		PendingIntent piRecord = PendingIntent.getBroadcast(this, 0, intentRecord, PendingIntent.FLAG_UPDATE_CURRENT);
		// Intent definition to Stop Recording
		Intent intentStop = new Intent(this, NotificationReceiver.class);
		intentStop.setAction(Constants.ACTION_REC_STOP);
		PendingIntent piStop = PendingIntent.getBroadcast(this, 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
		// Intent definition to Tag Recording
		Intent intentTag = new Intent(this, NotificationReceiver.class);
		intentTag.setAction(Constants.ACTION_REC_TAG);
		PendingIntent piTag = PendingIntent.getBroadcast(this, 0, intentTag, PendingIntent.FLAG_UPDATE_CURRENT);

		// Building of a notification bar with a button to stop and pause recording.
		mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.mic_notification)
		.setContentTitle("ClearRecord")
		.setContentText("Recording in Progress").setContentIntent(contentIntent);

		if (m_pauseRecording == 1) {
			mBuilder.addAction(R.drawable.ic_action_play, "Record", piRecord);
			mBuilder.setContentText("Recording is Paused");
		} else if (m_pauseRecording == 0) {
			mBuilder.addAction(R.drawable.ic_action_pause_notification, "Pause", piRecord);	
			mBuilder.setContentText("Recording in Progress");
		}
		mBuilder.addAction(R.drawable.ic_action_stop_notification, "Stop", piStop).addAction(R.drawable.tag_notification, "Tag", piTag);

		mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// Assigning the flags replaces any flags set by the builder, so the notification becomes
		// ongoing and cannot be swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(1, notification);

	}

	public void removeNotification() {
		mNotificationManager.cancel(1);
		isNotificationOpen = false;
	}

	public void prepareCodec(int sampleRate, int bitrate) {
		// Initialize the encoder
		m_Format = new MediaFormat();
		m_Format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		m_Format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
		m_Format.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		// The bitrate argument is taken in kilobits and multiplied by 1024. Example: 64 gives
		// 65536 bit/s.
		m_Format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1024);
		m_Format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		// Get the type of the codec
		String mime = m_Format.getString(MediaFormat.KEY_MIME);

		try {

			m_MediaCodec = MediaCodec.createEncoderByType(mime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			m_MediaCodec.configure(m_Format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);

		} catch (IllegalStateException e) {
		}

		m_MediaCodec.start();
		codecInputBuffers = m_MediaCodec.getInputBuffers();
		codecOutputBuffers = m_MediaCodec.getOutputBuffers();
	}

	private void addADTStoPacket(byte[] packet, int packetLen, int sampleRate) {
		int profile = 1; // AAC LC
		int sampleFreqBits = 0;
		// These are ADTS sampling-frequency indices. Any rate not listed falls back to the 44.1
		// kHz index, whatever m_sampleRate actually is.
		if (sampleRate == Constants.SAMPLE_RATE_16KHZ) {
			sampleFreqBits = 8;
		} else if (sampleRate == Constants.SAMPLE_RATE_32KHZ) {
			sampleFreqBits = 5;
		} else if (sampleRate == Constants.SAMPLE_RATE_44KHZ) {
			sampleFreqBits = 4;
		} else if (sampleRate == Constants.SAMPLE_RATE_48KHZ) {
			sampleFreqBits = 3; // 48kHz
		} else {
			sampleFreqBits = 4; // 44.1KHz
		}
		int chanCfg = 1; // Channel configuration
		// fill in ADTS data
		packet[0] = (byte) 0xFF; // 11111111
		// = syncword
		packet[1] = (byte) 0xF9; // 1111 1 00 1 = syncword MPEG-2 Layer CRC
		// Byte 2 packs the profile (bits 7–6), the sampling-frequency index (bits 5–2) and the top
		// bit of the channel config. Example: 16000 Hz gives index 8, so the byte is 0x60.
		packet[2] = (byte) (((profile) << 6) + (sampleFreqBits << 2) + (chanCfg >> 2));
		// The 13-bit frame length is split across bytes 3–5: its top 2 bits go here, the middle 8
		// bits go in byte 4, and the low 3 bits go in byte 5.
		packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		// The low bits of byte 5 and all of byte 6 are set to all ones.
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}

	private void freeCodec() {
		if (m_MediaCodec != null) {
			m_MediaCodec.stop();
			m_MediaCodec.release();
			m_MediaCodec = null;
		}
	}

	//This function is called to initialize the recording parameters
	public int startRecording(int recordingNo, boolean anrFlag, String formatFlag, int bitrate, AcsParameters acsParams) {
		if (anrFlag)
			m_anrFlag = 1;
		else
			m_anrFlag = 0;
		
		// Copy the sample rate to the local variable
		m_sampleRate = acsParams.sampleRate;
		// Update the stop recording flag
		m_stopRecording = 0;
		// Update the pause stop flag
		m_pauseRecording = 0;
		// Update memory check flag
		m_checkMemory = true;
		// Store the format of the recording
		this.mFormat = formatFlag;
		// Copy the value of the number of channels
		mNumOfChannels = acsParams.numChannels;
		// Store the bitrate
		mBitRate = bitrate;
		// Start the memory check thread
		m_checkMemoryThread = new Thread(new MemoryCheckRunnable(this));
		m_checkMemoryThread.start();
		// Get the state of the external storage
		String state = Environment.getExternalStorageState();
		// Check if the state is mounted
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			System.out.println("SD Card is mounted and can be used for writing");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			m_recorderStatus = Constants.RECORDER_ERROR;
			return Constants.READ_ONLY_SD_CARD;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			m_recorderStatus = Constants.RECORDER_ERROR;
			return Constants.SD_CARD_NOT_MOUNTED;
		}

		// Check if memory is available on the SD card
		if (!isMemoryAvailable()) {
			m_recorderStatus = Constants.MEMORY_UNAVAILABLE;
			return Constants.MEMORY_UNAVAILABLE;
		}

		// Acquire the lock on semaphore
		try {
			// This permit stands for ownership of m_BelnetoRecorder. Every early return after this
			// point releases it, and run() releases it when recording ends.
			recorderRecord.acquire();
		}
		catch (InterruptedException e) {

		}

		try {
			m_BelnetoRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
					m_sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(m_sampleRate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT)*5);
		}
		catch (IllegalArgumentException ee) {

			m_recorderStatus = Constants.RECORDER_ERROR;
			if (m_BelnetoRecorder != null)
				m_BelnetoRecorder.release();
			m_BelnetoRecorder = null;
			recorderRecord.release();
			return Constants.RECORDER_ERROR;
		}

		// Check if the AudioRecord instance was created correctly
		if (m_BelnetoRecorder.getState() == AudioRecord.STATE_INITIALIZED &&
				m_BelnetoRecorder != null) {
			try {
				m_BelnetoRecorder.startRecording();
			} catch (IllegalStateException e) {
				m_recorderStatus = Constants.RECORDER_ERROR;
				m_BelnetoRecorder.release();
				m_BelnetoRecorder = null;
				recorderRecord.release();
				return Constants.RECORDER_ERROR;
			}
			//This is the buffer to which the data from the mic is to be written to
			m_inputData = new byte[Constants.RECORD_BUFFER_SIZE_BYTES];

			// Initial read to check the microphone
			int recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants.RECORD_BUFFER_SIZE_BYTES);
			// Some error occurred. Something is wrong with the Mic
			if(Constants. RECORD_BUFFER_SIZE_BYTES != recordingStatus){
				System.out.println("Error reading from recording device");
				if(m_BelnetoRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED){
					try {
						m_BelnetoRecorder.stop();
					} catch (IllegalStateException e) {
						m_recorderStatus = Constants.RECORDER_ERROR;
					}
				}
				m_BelnetoRecorder.release ();
				recorderRecord.release();
				m_BelnetoRecorder = null;
				m_recorderStatus = Constants.RECORDER_ERROR;
				return Constants.RECORDER_ERROR;

			}

			SharedPreferences settings = getSharedPreferences("params_sh", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();

			// The stereo probe runs only once. Its result is stored under isStereoCapture, so
			// later recordings skip the probe and keep the stored parameters.
			if (!settings.contains("isStereoCapture")) {	// Check if stereo capture is handled
				boolean isStereoSupported = checkForStereoCapture();
				// Case when stereo is not supported
				if (isStereoSupported == false) {
					// Destroy AudioRecord instance and recreate
					m_BelnetoRecorder.release();
					// The permit stays held for the new AudioRecord. That instance is not started
					// here, and the record loop calls startRecording on it.
					m_BelnetoRecorder = null;
					m_BelnetoRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
							m_sampleRate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(m_sampleRate,
									AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT)*5);

					// On mono-only hardware the ACS parameters are forced to one channel and ANR
					// is turned off, so the later aecInit branch is skipped.
					acsParams.numChannels = 1;
					acsParams.micMode = 0;
					acsParams.agcTarget = -15;

					mNumOfChannels = acsParams.numChannels;
					m_anrFlag = 0;												// Disable ANR
				} else {
					Toast.makeText(this, "Stereo capture supported", Toast.LENGTH_LONG).show();
				}
				prefEditor.putBoolean("isStereoCapture", isStereoSupported);
				prefEditor.commit();
			}

			String appFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
			appFolder = appFolder + "/ClearRecord";
			File f = new File(appFolder);
			//Create the top level folder for the application
			try {
				if (true == f.mkdirs()) {
					System.out.println("Directory creation successful");
				} else if (f.exists()) {
					System.out.println("Directory already exists");
				}

				String albumFolder = appFolder + "/" + getString(R.string.album_name);
				f = new File(albumFolder);
				//Create the album folder inside the app folder
				if (true == f.mkdirs()) {
					System.out.println("Directory creation successful");
				} else if (f.exists()) {
					System.out.println("Directory already exists");
				}
			}
			catch (SecurityException e) {
				m_recorderStatus = Constants.RECORDER_ERROR;
				m_BelnetoRecorder.release();
				m_BelnetoRecorder = null; 
				recorderRecord.release();
				return Constants.RECORDER_ERROR;}

			// This method copies the AEC params file from assets to the SD card
			copyParamsFileToSD();

			// Create current dump folder
			createCurrentFolder();

			// Initialize ACS if required
			if (m_anrFlag == 1) {
				// Only a link failure is caught here. m_anrFlag stays 1, so the record loop will
				// still call the native functions.
				try {

					aecInit(currentDumpFolder.getAbsolutePath(),acsParams);
					createAec();
					getXDMVersion();
					getBuffers();
				} catch (UnsatisfiedLinkError e) {
					m_recorderStatus = Constants.RECORDER_ERROR;
				}
			}
			try {
				StringBuffer shortFileName = new StringBuffer(100);
				
				// Get the filename
				StringBuffer absoluteFileName = new StringBuffer(100).append(appFolder + "/"); // SDCard Path
				SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				shortFileName.append(defaultPrefs.getString(getString(R.string.PREF_KEY_DEFAULT_LBL), "REC"));
				
				shortFileName.append("_");
				
				// The recording number is zero-padded to four digits. Example: 7 becomes REC_0007.
				if (recordingNo < 10)
					shortFileName.append("000");
				else if (recordingNo < 100)
					shortFileName.append("00");
				else if (recordingNo < 1000)
					shortFileName.append("0");

				shortFileName.append(recordingNo);
				if (mFormat.equalsIgnoreCase("wav"))
					shortFileName.append(".wav");
				else if (mFormat.equalsIgnoreCase("aac"))
					shortFileName.append(".aac");

				absoluteFileName.append(shortFileName);						// Filename 
				// Check if the filename exists
				// If it exists, append a number to the original name and check again
				long_filename = absoluteFileName.toString();
				File tempFile = new File(long_filename);
				int counter = 1;
				// Name clashes are resolved by inserting _1, _2 and so on before the extension.
				// After nine tries the last candidate is used even if that file exists, and
				// opening it truncates it.
				while (tempFile.isFile()) {
					String long_filenameTemp;
					if (m_anrFlag == 1) {
						int index = long_filename.lastIndexOf(".");
						long_filenameTemp = long_filename.substring(0, index) + "_" + counter++;
						if (mFormat.equalsIgnoreCase("wav"))
							long_filenameTemp = long_filenameTemp.concat(".wav");
						else if (mFormat.equalsIgnoreCase("aac"))
							long_filenameTemp = long_filenameTemp.concat(".aac");
					} else {
						int index = long_filename.lastIndexOf(".");
						long_filenameTemp = long_filename.substring(0, index) + "_" + counter++;
						if (mFormat.equalsIgnoreCase("wav"))
							long_filenameTemp = long_filenameTemp.concat(".wav");
						else if (mFormat.equalsIgnoreCase("aac"))
							long_filenameTemp = long_filenameTemp.concat(".aac");
					}
					tempFile = new File(long_filenameTemp);
					if (counter > 9) {
						long_filename = long_filenameTemp;
						break;
					}
					if (tempFile.isFile()) {
						continue;
					} 
					else {
						long_filename = long_filenameTemp;
						break;
					}
				}

				int index = long_filename.lastIndexOf("/");
				int index2 = long_filename.lastIndexOf(".");
				short_filename = long_filename.substring(index + 1, index2);
				// The short name is cut at the last "_NR" so that suffix is left out of the name
				// shown.
				if (short_filename.contains("_NR")) {
					int idx = short_filename.lastIndexOf("_NR");
					short_filename = short_filename.substring(0, idx);
				}

				fileOutputStream = new FileOutputStream(new File(long_filename));
				dataOutputStream = new DataOutputStream(fileOutputStream);
				if (fileOutputStream == null || dataOutputStream == null)
					m_recorderStatus = Constants.RECORDER_ERROR;
			} catch (FileNotFoundException e) {
				m_recorderStatus = Constants.BUSY_MEMORY_CARD;
				m_BelnetoRecorder.release();
				m_BelnetoRecorder = null;
				recorderRecord.release();
				return Constants.BUSY_MEMORY_CARD;
			}

			catch (SecurityException e) {
				m_recorderStatus = Constants.RECORDER_ERROR;
				m_BelnetoRecorder.release();
				m_BelnetoRecorder = null;
				recorderRecord.release();
				return Constants.RECORDER_ERROR;
			}

			// The header is written as a 44-byte placeholder. run() patches the RIFF and data
			// sizes at offsets 4 and 40 after recording ends.
			m_recordThread = new Thread(this, "Record Thread");
			byte[] h = new byte[44];

			h[0] = 'R'; // RIFF/WAVE header
			h[1] = 'I';
			h[2] = 'F';
			h[3] = 'F';
			h[4] = 0;
			h[5] = 0;
			h[6] = 0;
			h[7] = 0;
			h[8] = 'W';
			h[9] = 'A';
			h[10] = 'V';
			h[11] = 'E';
			h[12] = 'f'; // 'fmt' chunk
			h[13] = 'm';
			h[14] = 't';
			h[15] = ' ';
			h[16] = 16; // 4 bytes: size of 'fmt' chunk
			h[17] = 0;
			h[18] = 0;
			h[19] = 0;
			h[20] = 1; // format = 1
			h[21] = 0;
			h[22] = 1; // channels
			h[23] = 0;
			// The sample rate and byte rate are little-endian. Example: 16000 = 0x3E80 gives bytes
			// 128, 62, and the byte rate 32000 = 0x7D00 gives 0, 125. For any other rate these
			// eight bytes stay zero.
			if(m_sampleRate == Constants.SAMPLE_RATE_16KHZ){
				h[24] = (byte) 128; // sample rate
				h[25] = 62;
				h[26] = 0;
				h[27] = 0;
				h[28] = 0; // byte rate
				h[29] = 125;
				h[30] = 0;
				h[31] = 0;
			}
			else if (m_sampleRate == Constants.SAMPLE_RATE_32KHZ)
			{
				h[24] = 0;
				h[25] = 125;
				h[26] = 0;
				h[27] = 0;
				h[28] = 0; // byte rate
				h[29] = (byte)(256-6);
				h[30] = 0;
				h[31] = 0;
			}
			else if (m_sampleRate == Constants.SAMPLE_RATE_44KHZ)
			{
				// 44100 = 0xAC44 gives bytes 68, 172, and 88200 = 0x15888 gives 136, 88, 1.
				h[24] = (byte) (256 -188);
				h[25] = (byte)(256-84);
				h[26] = 0;
				h[27] = 0;
				h[28] = (byte)(256-120); // byte rate
				h[29] = 88;
				h[30] = 1;
				h[31] = 0;
			}
			else if (m_sampleRate == Constants.SAMPLE_RATE_48KHZ)
			{
				h[24] = (byte) (256 -128);
				h[25] = (byte)(256-69);
				h[26] = 0;
				h[27] = 0;
				h[28] = 0; // byte rate
				h[29] = 119;
				h[30] = 1;
				h[31] = 0;
			}
			h[32] = 2; // block align
			h[33] = 0;
			h[34] = 16; // bits per sample
			h[35] = 0;
			h[36] = 'd'; // 'd'
			h[37] = 'a';
			h[38] = 't';
			h[39] = 'a';
			h[40] = 0;
			h[41] = 0;
			h[42] = 0;
			h[43] = 0;

			// if it is wav then write buffer to the file. Else no need
			if (mFormat.equalsIgnoreCase("wav")) {
				try {
					fileOutputStream.write(h);
				} catch (IOException e) {
					m_recorderStatus = Constants.RECORDER_ERROR;
					m_BelnetoRecorder.release();
					m_BelnetoRecorder = null;
					recorderRecord.release();
					return Constants.RECORDER_ERROR;
				}
			}	

			//Start the thread
			try{
				if(m_recordThread.getState ().toString().equals("NEW"))
					m_recordThread.start();
			}catch(IllegalThreadStateException e){
				m_recorderStatus = Constants.RECORDER_ERROR;
				m_BelnetoRecorder.release ();		
				m_BelnetoRecorder = null;
				recorderRecord.release();
				return Constants.RECORDER_ERROR;
			}

			m_recorderStatus = Constants.RECORDER_RUNNING;

			return Constants.SUCCESS;
		}
		else{
			m_BelnetoRecorder.release();
			m_BelnetoRecorder = null;
			recorderRecord.release();
			m_recorderStatus = Constants.RECORDER_ERROR;
			return Constants.RECORDER_ERROR;
		}
	}


	@Override
	public void run() {
		// While this permit is held, stopRecording blocks until the loop has ended and the file
		// has been finalised.
		try{
			m_stopRecord.acquire();
		}catch(InterruptedException e){
			m_recorderStatus = Constants.RECORDER_ERROR;
		}


		showNotification();


		// Prepare the encoder for AAC recordings
		if (mFormat.equalsIgnoreCase("aac")) {

			prepareCodec(m_sampleRate, mBitRate);

		} 

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wake Lock");
		// A wake lock built here is never held, so this check only guards the acquire below. The
		// lock keeps the CPU running while the screen is off.
		if(wakeLock.isHeld()){
			wakeLock.release();
		}

		if(!wakeLock.isHeld()){
			wakeLock.acquire();//CPU will keep on
		}

		while (m_stopRecording == 0) {

			// While paused, the recorder is stopped and the thread blocks on m_pauseRecord until
			// resumeRecording or stopRecording releases a permit.
			if(m_pauseRecording ==1 ){

				if(m_BelnetoRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
				{
					try{
						m_BelnetoRecorder.stop();
					}catch(IllegalStateException ex){
						// The recording ends here, and is finalised and released below
						m_recorderStatus = Constants.RECORDER_ERROR;
						break;
					}
					try{

						// drainPermits clears any extra permits so the next pause blocks again.
						// The release afterwards restores the single permit.
						m_pauseRecord.acquire();
						m_pauseRecord.drainPermits ();
					}catch(InterruptedException e){
						m_recorderStatus = Constants.RECORDER_ERROR;
					}
					m_pauseRecord.release();
				}
			}
			else{
				if(m_BelnetoRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
					try{
						m_BelnetoRecorder.startRecording ();
					}catch(IllegalStateException ex){
						m_recorderStatus = Constants.RECORDER_ERROR;
						break;
					}
				}

				double sumOfSquares = 0;

				int recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
				// Some error occurred. Something is wrong with the Mic
				if(Constants. RECORD_BUFFER_SIZE_BYTES != recordingStatus){
					System.out.println("Error reading from recording device");
				}

				// The byte count is divided by the channel count to match the portion actually
				// written to the file and the encoder below. It drives the WAV sizes, the duration
				// and the lite time limit.
				m_totalBytesRecorded += (Constants. RECORD_BUFFER_SIZE_BYTES / mNumOfChannels);

				// Calculate the RMS Value of the incoming signal. This is used to
				// display the soundbar
				for (int i = 0; i < Constants. RECORD_BUFFER_SIZE_BYTES; i += 2) {
					// Each sample is rebuilt from two bytes, low byte first, with & 0xff so the
					// low byte is not sign-extended.
					short sample = (short) (((m_inputData[i + 1] & 0x00ff) << 8) | (m_inputData[i] & 0x00ff));
					sumOfSquares += sample * sample;
				}

				// The mean square is taken over RECORD_BUFFER_SIZE_BYTES/2 samples, then the
				// square root gives the level read by getRmsValue.
				mRmsValue = sumOfSquares/(Constants. RECORD_BUFFER_SIZE_BYTES/2);
				mRmsValue=Math.sqrt(mRmsValue);

				// Recorded time in seconds; the lite version processes only the first 5 minutes
				double recordTime = getTotalPCMBBytesRecorded() / (m_sampleRate * 2);

				if (mFormat.equalsIgnoreCase("aac")) {
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					if (MyApplication.appFlavour.equals("lite") ) {
						if (m_anrFlag == 1 && recordTime < 300) {
							updateRecordedSignal(m_inputData,	m_inputData.length);
						}
					}
					else {
						if (m_anrFlag == 1)
							updateRecordedSignal(m_inputData,	m_inputData.length);
					}

					// A timeout of -1 blocks until the encoder frees an input buffer, so the
					// record loop waits on the codec here.
					int inputBufIndex = m_MediaCodec.dequeueInputBuffer(-1);
					if (inputBufIndex >= 0) {
						inputBuffer = codecInputBuffers[inputBufIndex];
						inputBuffer.clear();
						inputBuffer.put(m_inputData, 0, Constants. RECORD_BUFFER_SIZE_BYTES / mNumOfChannels );
						m_MediaCodec.queueInputBuffer(inputBufIndex, 0, Constants. RECORD_BUFFER_SIZE_BYTES/ mNumOfChannels, 0, 0);
					}

					// A timeout of 0 polls once, so at most one output buffer is drained for each
					// input buffer queued.
					int outputBufIndex = m_MediaCodec.dequeueOutputBuffer(info, 0);
					if (outputBufIndex >= 0) {
						int bufferSize = info.size;
						int packetLen = bufferSize + 7;
						// Buffers carrying any flag are not written to the file
						if (info.flags != 0) {
							m_MediaCodec.releaseOutputBuffer(outputBufIndex, false);
							continue;
						}
						ByteBuffer outputBuffer = codecOutputBuffers[outputBufIndex];
						outputBuffer.position(info.offset);
						outputBuffer.limit(info.offset + info.size);
						try {
							// The array holds the 7-byte ADTS header followed by the encoded
							// frame. packetLen counts both, because the ADTS frame length field
							// includes the header.
							byte[] header = new byte[packetLen];
							addADTStoPacket(header, packetLen, m_sampleRate);
							outputBuffer.get(header, 7, bufferSize);
							outputBuffer.position(info.offset);

							m_totalBytesEncoded += packetLen;

							fileOutputStream.write(header);
						} catch (IOException e) {
							Log.e("test", "failed writing bitstream data to file");
							e.printStackTrace();
						}
						outputBuffer.clear();
						m_MediaCodec.releaseOutputBuffer(outputBufIndex, false);
					} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						codecOutputBuffers = m_MediaCodec.getOutputBuffers();
					}
				} else if (mFormat.equalsIgnoreCase("wav")) {
					try{
						if (MyApplication.appFlavour.equals("lite") ) {
							if (m_anrFlag == 1 && recordTime < 300) {
								updateRecordedSignal(m_inputData,	m_inputData.length);
							}
						}
						else {
							if (m_anrFlag == 1)
								updateRecordedSignal(m_inputData,	m_inputData.length);
						}

						fileOutputStream.write(m_inputData, 0, Constants. RECORD_BUFFER_SIZE_BYTES / mNumOfChannels );}
					catch (IOException e) {
						m_recorderStatus = Constants.RECORDER_ERROR;
						System.out.println("Write error");
					}
					catch(UnsatisfiedLinkError e){

						m_recorderStatus = Constants.RECORDER_ERROR;
						System.out.println("Native code error");
					}
				}
			}
		}

		// Audio recording stopped. Stop ANR
		if (m_anrFlag == 1) {
			stopAec();
		}
		// Release the AAC encoder of this recording
		freeCodec();

		removeNotification();

		if(wakeLock.isHeld()){
			wakeLock.release();
		}


		// A failed close is reported, and the recorder and the stop permit are still released below
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			System.out.println("Write error");
			m_recorderStatus = Constants.RECORDER_ERROR;
		}

		if (mFormat.equalsIgnoreCase("wav")) {
			RandomAccessFile wavFile = null;

			try {
				wavFile = new RandomAccessFile(long_filename, "rw");
			} catch (IllegalArgumentException e3) {
				m_recorderStatus = Constants.RECORDER_ERROR;
			} catch (FileNotFoundException e3) {
				m_recorderStatus = Constants.RECORDER_ERROR;
			}
			try {
				wavFile.seek(0); // to write RIFF chunk size
				wavFile.skipBytes(4);
				// The RIFF chunk size is the PCM byte count plus the 36 header bytes that follow
				// the size field. Example: 32000 PCM bytes give 32036.
				int riffChunkSize = (int) m_totalBytesRecorded + 36;
				// The size is written low byte first because WAV fields are little-endian.
				// RandomAccessFile.writeInt would write big-endian.
				wavFile.writeByte(riffChunkSize);
				wavFile.writeByte(riffChunkSize >> 8);
				wavFile.writeByte(riffChunkSize >> 16);
				wavFile.writeByte(riffChunkSize >> 24);
				// The position is now 8, so skipping 32 lands on offset 40, the data chunk size
				// field.
				wavFile.skipBytes(32);
				wavFile.writeByte((int) m_totalBytesRecorded);
				wavFile.writeByte((int) m_totalBytesRecorded >> 8);
				wavFile.writeByte((int) m_totalBytesRecorded >> 16);
				wavFile.writeByte((int) m_totalBytesRecorded >> 24);
				wavFile.close();
			} 
			catch (IOException e1) {

				m_recorderStatus = Constants.RECORDER_ERROR;
			}

		}

		// Add the recording to the media content provider
		ContentValues values = new ContentValues(10);

		values.put(MediaStore.MediaColumns.DISPLAY_NAME, long_filename);
		values.put(MediaStore.MediaColumns.TITLE, "Title");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.MediaColumns.DATA, long_filename);
		values.put(MediaStore.MediaColumns.DATE_ADDED,
				System.currentTimeMillis());
		// The duration is in milliseconds, assuming 16-bit mono. Example: 64000 bytes at 16000 Hz
		// give 2 s, which is 2000 ms.
		m_recordingDuration = m_totalBytesRecorded / (m_sampleRate * 2);
		m_recordingDuration *= 1000;
		values.put(MediaStore.Audio.Media.DURATION, m_recordingDuration);

		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		getApplicationContext().getContentResolver().insert(base, values);


		// The recorder is stopped only if it is still running, because stop on an uninitialised
		// instance throws IllegalStateException.
		if (m_BelnetoRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
			try {
				m_BelnetoRecorder.stop();
			} catch (IllegalStateException ex) {
				m_recorderStatus = Constants.RECORDER_ERROR;
			}
		}
		m_BelnetoRecorder.release();
		recorderRecord.release();
		m_BelnetoRecorder = null;

		// Releasing this permit unblocks stopRecording, which waits for it.
		m_stopRecord.release();
	}



	/**
	 * The permit is taken here, so when the record loop reaches its own acquire it blocks until
	 * resume.
	 */
	public void pauseRecording() {
		m_recorderStatus = Constants.RECORDER_PAUSED;

		if (m_pauseRecording == 0) {
			try {
				m_pauseRecord.acquire();
				m_pauseRecord.drainPermits();
			} catch (InterruptedException ex) {
				m_recorderStatus = Constants.RECORDER_ERROR;
			}
		}
		m_pauseRecording = 1;
		showNotification();

	}

	public void resumeRecording() {
		m_recorderStatus = Constants.RECORDER_RUNNING;
		// A fresh AudioRecord replaces the one that the pause stopped, which is released, before
		// the loop is woken, and the loop starts it.
		m_BelnetoRecorder.release();
		m_BelnetoRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
				m_sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(m_sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT)*5);
		if (m_pauseRecording == 1){
			m_pauseRecord.release();
		}

		m_pauseRecording = 0;
		showNotification();
	}

	/**
	 * This method blocks the caller until run() has finished cleanup. It wakes a paused loop
	 * first, otherwise the loop could never see m_stopRecording.
	 */
	public void stopRecording() {

		m_recorderStatus = Constants.RECORDER_STOPPED;

		// Stop the memory check thread
		m_checkMemory = false;
		if (m_pauseRecording == 1)
			m_pauseRecord.release();

		m_stopRecording = 1;
		// The acquire succeeds only after run() releases the permit at its end. It is released
		// straight away so the next recording can take it.
		try{
			m_stopRecord.acquire();
		}catch(InterruptedException e){
			m_recorderStatus = Constants.RECORDER_ERROR;
		}

		m_stopRecord.release();

	}

	/**
	 * This stops recording only when storage is neither mounted nor mounted read-only.
	 */
	final void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state) &&
				!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			stopRecording();
		}
	}

	private void stopWatchingExternalStorage() {
		unregisterReceiver(mExternalStorageReceiver);
	}

	private void startWatchingExternalStorage() {
		mExternalStorageReceiver = new ExternalStorageReceiver(this);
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

		// Media broadcasts carry a file: data URI. Without this scheme the filter would not match
		// them.
		filter.addDataScheme("file");
		registerReceiver(mExternalStorageReceiver, filter);
		updateExternalStorageState();
	}

	private void stopWatchingPhoneCalls() {
		unregisterReceiver(mCallObserver);
	}

	private void startWatchingPhoneCalls() {
		mCallObserver = new CallStateReceiver(this);
		IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
		registerReceiver(mCallObserver, filter);
	}

	final boolean isMemoryAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free space is truncated to whole megabytes. Example: 20.9 MB becomes 20 and still passes
		// the 20 MB threshold.
		long availableMegaBytes = (availableBlocks * blockSize) / (BYTES_PER_MEGA_BYTE);
		return (availableMegaBytes >= MEM_THRESHOLD);
	}

	//This method is called every time to create the dump folder
	private void createCurrentFolder() {

		// folderStr is formatted but not used. The dump folder is always /sdcard.
		SimpleDateFormat folderFormat = new SimpleDateFormat("M_d.k_m_s");
		String folderStr = folderFormat.format(new Date());
		currentDumpFolder = new File("/sdcard");
		if (!currentDumpFolder.isDirectory()) {
			if (currentDumpFolder.mkdirs()) {
				Log.e(TAG, "Current dump folder created");
			} else {
				Log.e(TAG, "Unable to create current dump folder");		
			}
		}
	}

	private void copyParamsFileToSD() {
		AssetManager assetMgr = this.getAssets();

		try { 
			InputStream is = assetMgr.open("aec_params.txt");
			// The path is relative, so it resolves against the process working directory.
			FileOutputStream fileOutputStream = new FileOutputStream(new File("sdcard/"+"aec_params.txt"));
			int readByte = 0;
			byte[] buff = new byte[1024];
			while (true)
			{
				readByte = is.read(buff);
				if (readByte <= 0)
					break;
				fileOutputStream.write(buff,0,readByte);
			}
			is.close();
			fileOutputStream.close();
		}

		catch (IOException e) {
			Log.e(TAG, "Error copying params file");
		}	
		SharedPreferences settings = getSharedPreferences("params_sh", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();

		// The flag is set even when copying failed.
		prefEditor.putBoolean(acsParamsSharedPrefKey, true);
		prefEditor.commit();
	}

	private boolean checkForStereoCapture() {

		boolean isStereoSupported = false;
		double before = System.currentTimeMillis();
		// These 25 back-to-back blocking reads are timed as a group. Only the last buffer's
		// contents are inspected afterwards.
		int recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);


		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);


		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);
		recordingStatus = m_BelnetoRecorder.read(m_inputData,0,Constants. RECORD_BUFFER_SIZE_BYTES);

		double after = System.currentTimeMillis();


		System.out.println(before);
		System.out.println(after);

		System.out.println("Stereo check");
		System.out.println(Constants. RECORD_BUFFER_SIZE_BYTES);
		System.out.println(mNumOfChannels);
		System.out.println(m_sampleRate);

		// Check for time: the measured time must be closer to the expected
		// time than to twice the expected time.

		// Wait time = (<size in bytes of the buffer on each read> *<number of times read is called>*1000)
		// number of channels*(bytes per bytes in each sample = 2)*<sampling rate> 
		double expectedTime = Constants. RECORD_BUFFER_SIZE_BYTES * 25 * 1000 / (mNumOfChannels * 2 * m_sampleRate);
		double actualTime = after - before;
		System.out.println(actualTime);
		System.out.println(expectedTime);
		// Stereo is trusted only if the elapsed time is nearer the expected time than twice it.
		// Mono hardware returning half-size frames would take roughly double the time. Example:
		// 16000 Hz with 2 channels gives 64000 bytes per second.
		if (Math.abs(expectedTime - actualTime) < (Math.abs(expectedTime * 2 - actualTime))) {
			System.out.println("Time calculation of the device is fine. Check for stereo");
		} else {
			System.out.println("Stereo not supported, found in time");
			return false;
		}

		// Check each sample for each channel.
		// Each sample will look like this 0xyyyyxxxx
		// if xxxx == yyyy, that means the data is same for each channel
		int count = 0;
		// Frames are 4 bytes, two 16-bit little-endian samples. The loop stops one frame early, so
		// at most RECORD_BUFFER_SIZE_BYTES/4 − 1 frames are compared.
		for (int i = 0; i < (Constants. RECORD_BUFFER_SIZE_BYTES - 4); i += 4) {
			if ((m_inputData[i] == m_inputData[i + 2]) &&
					(m_inputData[i + 1] == m_inputData[i + 3])) {
				count++;
			}
		}

		// If every compared frame has identical left and right samples, the "stereo" stream is
		// duplicated mono and is reported as unsupported.
		if (count == ((Constants. RECORD_BUFFER_SIZE_BYTES/4) - 1)) {
			System.out.println("Stereo not supported, found while reading bytes");
			return false;
		}

		return true;
	}

	public double getRmsValue() {
		return mRmsValue;
	}

	public String getFileName() {
		return long_filename;
	}

	public double getTotalPCMBBytesRecorded() {
		return m_totalBytesRecorded;
	}

	public int getStatus() {
		return m_recorderStatus;
	}

	public byte[] getRecordedData() {
		return m_inputData;
	}
	
    
    public static native void getAcsStatus();
	public static native void setDOA(int doa);
	public static native void aecInit(String dirname, AcsParameters params);
	public static native void createAec();
	public static native void stopAec();
	public static native int updateRecordedSignal(byte[] buf, int buf_length);
	public static native byte[] updateReceivedSignal(byte[] buf, int buf_length);
	public static native void getXDMVersion();
	public static native void getBuffers();

	static {
		// The native ACS functions below need this library. A load failure is rethrown, so the
		// class fails to initialise.
		try {
			System.loadLibrary("anr-jni");
		} catch (UnsatisfiedLinkError e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		}
	}



}
