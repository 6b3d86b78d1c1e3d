/*
 * Bound service that plays one recorded session. onBind loads the RecordSession by id through the
 * ORMLite DAO, applies the path passed in and starts watching phone calls; onUnbind stops
 * watching. startPlayBack opens the audio file, skips a 44-byte WAV header when needed, resets the
 * read indices and starts a PlaybackThread. Pause, resume and seek change fields shared with that
 * thread, and resume notifies lockAudioThread to wake a waiter. prepareCodec and freeCodec build
 * and release an ADTS AAC decoder, and showNotification keeps an ongoing notification with
 * play/pause and stop actions.
 */
package com.belneto.clearrecordV2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belneto.clearrecordV2.Constants;
import com.belneto.clearrecordV2.DatabaseHelper;
import com.belneto.clearrecordV2.EditContainerActivity;
import com.belneto.clearrecordV2.NotificationReceiver;
import com.belneto.clearrecordV2.RecordSession;
import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public class PlayBackService extends Service {

	public static final String TAG = "ServicePlayBack";
	/**
	 * One binder per service, returned to every client; clients reach the service through
	 * LocalBinder.GetService.
	 */
	private final IBinder mBinder = new LocalBinder(this);

	/**
	 * isAudioPlaying means a session was started and not stopped, and it stays true while paused.
	 * mAudioPaused is the pause state shown in the notification. mAudioPausedFromCall marks a
	 * pause made by PhoneStateReceiver, which is why these fields are package-visible.
	 */
	boolean isAudioPlaying;
	boolean mAudioPaused;
	boolean mAudioPausedFromCall;

	private Dao<RecordSession, Integer> recordSessionDao;
	private DatabaseHelper databaseHelper = null;
	RecordSession recordSession;
	private NotificationManager mNotificationManager;

	/**
	 * seekFile only records a pending seek in these two fields; nothing in this class moves a file
	 * pointer for it.
	 */
	boolean seekAudio;
	long seekInBytes;

	private MediaExtractor mExtractor;
	MediaCodec mAudioCodec;
	/**
	 * Tempo value for the native controltsm call; startPlayBack and changeTsmSpeed overwrite it.
	 */
	int currentTsmSpeed = 100;
	/**
	 * Both read positions return to zero on each fresh start and are exposed through their
	 * getters.
	 */
	long fileReadIndex = 0;
	long fileReadIndexWav = 0;
	boolean recreateCodec = true;
	long fileLength;
	long tempWavFileLength;
	RandomAccessFile playFile;
	RandomAccessFile playFileDup;
	MediaCodec.BufferInfo info;
	ByteBuffer[] codecInputBuffers;
	ByteBuffer[] codecOutputBuffers;
	/**
	 * Two 8 * 1024 = 8192-byte scratch buffers, allocated once per service and reused across
	 * starts.
	 */
	byte[] fileDataBuffer = new byte[8 * 1024];
	byte[] fileDataDecoderBuffer = new byte[8 * 1024];
	int channelCountCodec;

	private BroadcastReceiver mCallObserver;

	public native int createtsm(int samplePerSec, int channelCount);

	public native int controltsm(int tempo);

	public native int processtsm(byte[] input, byte[] samples, int maxSampleCount);

	public native int deletetsm();

	final Handler handler = new Handler();
	final Object lockAudioThread = new Object();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		int currentSessionId = intent.getExtras().getInt("currentSessionId");
		String path = intent.getExtras().getString("currentSessionPath");

		try {
			recordSessionDao = getHelper().getSimpleDataDao();
		} catch (SQLException e) {
			Log.e(TAG, "Database exception");
		}

		try {
			recordSession = recordSessionDao.queryForId(currentSessionId);
			// This sets the path only on the in-memory object. The refresh in startPlayBack
			// reloads the session from the database and replaces it with the stored path.
			recordSession.setAudioFilePath(path);
		} catch (SQLException e) {
			Log.e(TAG, "Error retrieving record session from database.");
		}
		// The receiver lives from bind to unbind, and stopWatchingPhoneCalls unregisters the same
		// instance kept in mCallObserver.
		startWatchingPhoneCalls();
		return mBinder;
	}

	/**
	 * The helper is fetched once and cached, so every DAO call shares it.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (isAudioPlaying) {
			removeNotification();
		}
		stopWatchingPhoneCalls();
		return super.onUnbind(intent);
	}

	private void stopWatchingPhoneCalls() {
		unregisterReceiver(mCallObserver);
	}

	private void startWatchingPhoneCalls() {
		mCallObserver = new PhoneStateReceiver(this);
		registerReceiver(mCallObserver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	static {
		try {
			System.loadLibrary("");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("Error loading TSM library");
			throw e;
		}
	}

	/**
	 * When a session is already active, this stores the speed and resumes without calling
	 * controltsm. Otherwise it reopens the file. Example: a 1044-byte WAV gives fileLength 1044
	 * while playFile starts at byte 44, leaving 1000 bytes of samples. Other formats start at byte
	 * 0. playFileDup is a second handle on the same file and stays at position 0.
	 */
	public void startPlayBack(int tsmSpeed) {

		currentTsmSpeed = tsmSpeed;

		try {
			if (isAudioPlaying) {
				resumePlayBack();
			} else {
				try {
					// the editor may have renamed the file since the binding
					recordSessionDao.refresh(recordSession);
					playFile = new RandomAccessFile(recordSession.getAudioFilePath(), "r");
					playFileDup = new RandomAccessFile(recordSession.getAudioFilePath(), "r");
					fileLength = playFile.length();

					playFile.seek(0);
					if (recordSession.getFormat().equalsIgnoreCase("wav")) {
						playFile.skipBytes(44);
					}

				} catch (FileNotFoundException e) {
					Log.e(TAG, "Playback file not found");
				} catch (IOException e) {
					Log.e(TAG, "Error seeking playback file");
				} catch (SQLException e) {
					Log.e(TAG, "Error retrieving record session from database.");
				}
				fileReadIndex = 0;
				fileReadIndexWav = 0;
				// Each fresh start creates a new PlaybackThread around this service, and this
				// class keeps no reference to it.
				new PlaybackThread(this).start();
				isAudioPlaying = true;
			}
		} catch (IllegalThreadStateException e) {
		}
	}

	/**
	 * The flag is cleared under lockAudioThread and followed by notifyAll, so a thread waiting on
	 * that lock wakes and sees mAudioPaused false. The notification is then redrawn with a Pause
	 * action.
	 */
	public void resumePlayBack() {
		isAudioPlaying = true;
		synchronized (lockAudioThread) {
			mAudioPaused = false;
			lockAudioThread.notifyAll();
		}
		showNotification();
	}

	/**
	 * Pausing sets the flag without taking lockAudioThread or notifying, and the notification is
	 * redrawn to offer Play.
	 */
	public void pausePlayBack() {
		mAudioPaused = true;
		showNotification();
	}

	/**
	 * The native tempo changes at once only while a session is active; otherwise the value is just
	 * stored.
	 */
	public void changeTsmSpeed(int tsmSpeed) {
		currentTsmSpeed = tsmSpeed;
		if (isAudioPlaying) {
			controltsm(currentTsmSpeed);
		}
	}

	public void seekFile(long seekBytes) {
		seekInBytes = seekBytes;
		seekAudio = true;
	}

	public long getFileReadIndexWav() {
		return fileReadIndexWav;
	}

	public long getFileReadIndex() {
		return fileReadIndex;
	}

	public long getFileLength() {

		return fileLength;
	}

	public int getFileSampleRate() {

		return recordSession.getSampleRate();
	}

	public double getFileDuration() {

		return recordSession.getDuration();
	}

	public void setTempWavFileLength(long l) {
		tempWavFileLength = l;
	}

	/**
	 * Builds a mono AAC-LC decoder that takes ADTS frames; channelCount is fixed at 1 whatever the
	 * recording's channels. Each of the four listed sample rates adds a byte buffer to the format,
	 * and any other rate skips that step.
	 */
	final void prepareCodec() {

		int sampleRate = recordSession.getSampleRate(), bitPerSec = recordSession.getBitRate();
		int channelCount = 1;

		// The session's stored bit rate is scaled by 1024; a stored 64 gives 65536.
		int vKeyRate = bitPerSec * 1024;

		byte[] kDefaultAacFrameWithSr32000Stereo = {};
		byte[] kDefaultAacFrameWithSr44100Stereo = {};
		byte[] kDefaultAacFrameWithSr48000Stereo = {};

		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, vKeyRate);
		format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
		if (sampleRate == Constants.SAMPLE_RATE_16KHZ) {
			ByteBuffer bufferReference = ByteBuffer.wrap(kDefaultAacFrameWithSr32000Stereo);
			format.setByteBuffer("", bufferReference);
		} else if (sampleRate == Constants.SAMPLE_RATE_32KHZ) {
			ByteBuffer bufferReference = ByteBuffer.wrap(kDefaultAacFrameWithSr32000Stereo);
			format.setByteBuffer("", bufferReference);
		} else if (sampleRate == Constants.SAMPLE_RATE_44KHZ) {
			ByteBuffer bufferReference = ByteBuffer.wrap(kDefaultAacFrameWithSr44100Stereo);
			format.setByteBuffer("", bufferReference);
		} else if (sampleRate == Constants.SAMPLE_RATE_48KHZ) {
			ByteBuffer bufferReference = ByteBuffer.wrap(kDefaultAacFrameWithSr48000Stereo);
			format.setByteBuffer("", bufferReference);
		}

		String mimetype = format.getString(MediaFormat.KEY_MIME);
		try {
			mAudioCodec = MediaCodec.createDecoderByType(mimetype);
		} catch (Exception e) {
		}
		try {
			// No surface, no crypto and flag 0, so the codec is configured as a decoder, not an
			// encoder.
			mAudioCodec.configure(format, null, null, 0);
		} catch (IllegalStateException e) {
		}
		try {
			mAudioCodec.start();
			// The buffer arrays are fetched after start because this older MediaCodec API returns
			// them only for a started codec.
			codecInputBuffers = mAudioCodec.getInputBuffers();
			codecOutputBuffers = mAudioCodec.getOutputBuffers();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null checks make repeat calls do nothing. stop comes before release, and each field is
	 * nulled so a later prepareCodec starts fresh.
	 */
	final void freeCodec() {
		if (mAudioCodec != null) {
			mAudioCodec.stop();
			mAudioCodec.release();
			mAudioCodec = null;
		}
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
	}

	/**
	 * Only clears the flag and the notification; the codec and both file handles are not closed
	 * here.
	 */
	public void stopPlayBack() {
		isAudioPlaying = false;
		removeNotification();
	}

	/**
	 * Created once per service; running it removes the notification and sends the "pb_complete"
	 * broadcast.
	 */
	Runnable mediaCompleteUpdate = new PlaybackCompleteTask(this);

	/**
	 * Rebuilt on every pause and resume so the first action matches the state: Play while paused,
	 * Pause otherwise, then Stop. Both broadcast PendingIntents use request code 0 but different
	 * actions, so they stay distinct. This is also where mNotificationManager is first assigned,
	 * and removeNotification depends on it.
	 */
	final void showNotification() {

		Intent notificationIntent = new Intent(this, EditContainerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		final Intent playPause = new Intent(this, NotificationReceiver.class);
		playPause.setAction("pb_play_pause");
		PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(this, 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);

		final Intent stop = new Intent(this, NotificationReceiver.class);
		stop.setAction("pb_stop");
		PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.mic_notification).setContentTitle("ClearRecord").setContentIntent(contentIntent);

		if (mAudioPaused) {
			builder.addAction(R.drawable.ic_action_play, "Play", pendingIntentPlayPause);
		} else {
			builder.addAction(R.drawable.ic_action_pause_notification, "Pause", pendingIntentPlayPause);

		}
		builder.addAction(R.drawable.ic_action_stop_notification, "Stop", pendingIntentStop);

		builder.setContentText(recordSession.getLabel());
		mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = builder.build();
		// Assignment replaces any flags the builder set, leaving only the ongoing flag, so the
		// user cannot swipe the notification away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// Id 1 matches the cancel in removeNotification, and posting again with that id updates
		// the one notification instead of adding another.
		mNotificationManager.notify(1, notification);
	}

	public void removeNotification() {
		mNotificationManager.cancel(1);
	}

	/**
	 * Gives in-process clients a direct reference to the service.
	 */
	public static class LocalBinder extends Binder {
		final PlayBackService service;

		public LocalBinder(PlayBackService svc) {
			service = svc;
		}

		public PlayBackService GetService() {
			return service;
		}
	}
}
