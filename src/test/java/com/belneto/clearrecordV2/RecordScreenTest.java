/*
 * Tests the record screen end to end under Robolectric. Setup replaces the microphone with a
 * source that fills each read from seeded quiet noise, or from the constant byte 77 while marker
 * is set, and that sleeps 10 ms per read while paced is set. It also registers an AAC encoder that
 * keeps every 8th byte. A test calls launch, then record (which prepares the service before
 * pressing record), lets time pass with recordFor, and ends with stop. It then checks the written
 * file, database rows, media rows, toasts, dialogs and started screens. cleanUp tears down the
 * activity and deletes every file in created, with its session row.
 */
package com.belneto.clearrecordV2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The record screen's jobs, run from the launcher on a device with a microphone and an AAC encoder. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch. cleanUp only tears it down when it is non-null, so a test that has already
	 * destroyed it sets it back to null.
	 */
	ActivityController<? extends Activity> controller;
	RecordContainerActivity activity;
	RecordScreenFragment fragment;
	ServiceController<BelnetoRecorderService> serviceController;
	BelnetoRecorderService service;
	File dir;
	/** The room: quiet noise repeating every 10 ms, or a marker sound */
	final byte[] noise = new byte[960];
	/**
	 * Written by the test thread and read inside the microphone source on the recording thread,
	 * hence volatile. Clearing paced makes reads return at once, so hundreds of seconds of audio
	 * are recorded in far less wall time.
	 */
	volatile boolean marker, paced = true;
	/**
	 * Each path is deleted in cleanUp along with any session row whose audioFilePath matches, so
	 * runs do not see each other's recordings.
	 */
	final List<File> created = new ArrayList<>();

	@Before
	public void device() {
		// The fixed seed makes noise, and so input(), the same on every run.
		new Random(7).nextBytes(noise);
		// Odd indices are the high bytes of little-endian 16-bit samples; the arithmetic shift
		// divides them by 8 with the sign kept, which keeps every sample quiet.
		for (int i = 1; i < noise.length; i += 2) {
			noise[i] >>= 3;
		}
		LauncherRun.device();
		dir = new File("/sdcard/ClearRecord"); // where the list, the editor and sharing look
		// 100000 blocks in total, 50000 of them free and available; the low-storage tests lower
		// this to 1000.
		freeSpace(50000);
		// the microphone delivers in real time, like a device's
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Each read starts again at noise[0], so when a read's size is a multiple of
					// RECORD_BUFFER_SIZE_BYTES every block of it equals input(), which the block
					// comparisons rely on.
					data[offset + i] = marker ? 77 : noise[i % Constants.RECORD_BUFFER_SIZE_BYTES];
				}
				if (paced) {
					// Pacing makes byte counts grow with wall time, which is what recordFor and
					// the blinking and pause checks assume.
					sleep(10);
				}
				return size;
			}
		});
		// an encoder that keeps every 8th byte, as 64k AAC shrinks 512k PCM
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
			// A tail of fewer than 8 bytes left in a buffer is not copied.
			while (in.remaining() >= 8) {
				out.put(in.get());
				in.position(in.position() + 7);
			}
		}));
	}

	@After
	public void cleanUp() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The database is shared across tests, so each session row saved for a created file is
		// removed by its path.
		Dao<RecordSession, Integer> dao = sessions();
		for (File f : created) {
			f.delete();
			dao.delete(dao.queryForEq("audioFilePath", f.getPath()));
		}
		// Balances the helper taken by sessions() above.
		OpenHelperManager.releaseHelper();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void idle() {
		// Runs the main-looper tasks already due without moving the clock; idleFor also advances
		// the paused clock so that delayed posts fire.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void freeSpace(int blocks) {
		// Arguments are path, total blocks, free blocks and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * key is a string resource id. A Boolean is stored as a boolean and any other value is cast to
	 * String. commit writes synchronously, so a later launch reads the value.
	 */
	void pref(int key, Object value) {
		SharedPreferences.Editor e = prefs().edit();
		if (value instanceof Boolean) {
			e.putBoolean(app.getString(key), (Boolean) value);
		} else {
			e.putString(app.getString(key), (String) value);
		}
		e.commit();
	}

	/** Starts the app from its launcher and accepts the EULA */
	void launch() throws Exception {
		controller = LauncherRun.launch();
		activity = (RecordContainerActivity) controller.get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// Clicked only when a dialog exists and is showing, so launch works whether or not the
		// EULA appears.
		if (eula != null && eula.isShowing()) {
			eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The fragment is looked up by tag after the dialog is handled, so later helpers reach its
		// buttons and views.
		fragment = (RecordScreenFragment) activity.getFragmentManager().findFragmentByTag("RecordScreenFragment");
	}

	/** The system's side of startService and bindService: the service the screen binds to */
	void serviceReady() {
		// Building the service here lets the test hold the instance and read its fields. The
		// binder from onBind(null) is what any bindService to that component then receives.
		serviceController = Robolectric.buildService(BelnetoRecorderService.class).create();
		service = serviceController.get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BelnetoRecorderService.class), service.onBind(null));
	}

	void record() {
		serviceReady();
		fragment.recordButton.performClick();
		idle();
		// long_filename is read after the click and idle so it holds the path the service chose.
		// Adding it here means the file is deleted even when a later assertion fails.
		created.add(new File(service.long_filename));
	}

	/** Lets the recording run until it holds the given seconds more */
	void recordFor(double seconds) {
		// Counts two bytes per sample frame: at 32000 Hz, 2.2 s adds 140800 bytes to the current
		// total.
		double target = service.getTotalPCMBBytesRecorded() + seconds * fragment.sampleRate * 2;
		// Sleeping lets the recording thread fill buffers while idleFor advances the main looper
		// for UI updates. The 60 s wall-clock cap ends the loop if the count stops growing.
		for (long end = System.currentTimeMillis() + 60000; service.getTotalPCMBBytesRecorded() < target
				&& System.currentTimeMillis() < end;) {
			sleep(20);
			idleFor(20);
		}
	}

	/** Stops with the stop button; the system then destroys the unbound service */
	File stop() {
		fragment.stopButton.performClick();
		idle();
		// Destroyed after the click and idle, in the order the system would destroy the unbound
		// service; the path is read afterwards.
		serviceController.destroy();
		return new File(service.long_filename);
	}

	Dao<RecordSession, Integer> sessions() throws Exception {
		// Each call takes a helper reference that the caller releases.
		return OpenHelperManager.getHelper(app, DatabaseHelper.class).getSimpleDataDao();
	}

	RecordSession saved(File file) throws Exception {
		List<RecordSession> rows = sessions().queryForEq("audioFilePath", file.getPath());
		OpenHelperManager.releaseHelper();
		return rows.isEmpty() ? null : rows.get(0);
	}

	boolean opened(Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// confirmed only once.
		return next != null && next.getComponent().getClassName().equals(screen.getName());
	}

	String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or the latest one is hidden.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	static int le(byte[] b, int at) {
		// Little-endian 32-bit read: the bytes 00 7D 00 00 give 0x7D00 = 32000.
		return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
	}

	/** The i-th 10 ms block of PCM data after the WAV header */
	byte[] block(byte[] wav, int i) {
		int n = Constants.RECORD_BUFFER_SIZE_BYTES;
		// Skips the 44-byte header: block i covers bytes 44 + i·n up to 44 + (i+1)·n.
		return Arrays.copyOfRange(wav, 44 + i * n, 44 + (i + 1) * n);
	}

	byte[] input() {
		// What every block from the unmarked microphone holds, so an unprocessed recording matches
		// it block for block.
		return Arrays.copyOf(noise, Constants.RECORD_BUFFER_SIZE_BYTES);
	}

	@Test
	public void recordAndStopWav() throws Exception {
		pref(R.string.PREF_KEY_RECORDING_FORMAT, "wav");
		launch();
		record();
		assertEquals("REC_0001.wav", fragment.recordLabelView.getText().toString());
		recordFor(2.2);
		// Extra looper time lets the duration text catch up with the 2.2 s recorded.
		idleFor(600);
		assertEquals(View.VISIBLE, fragment.durationView.getVisibility());
		assertEquals("00:02", fragment.durationView.getText().toString());
		File file = stop();
		assertEquals(new File(dir, "REC_0001.wav"), file);
		byte[] wav = bytes(file);
		assertEquals("RIFF", new String(wav, 0, 4));
		// RIFF size at offset 4 is the file length minus 8; the sample rate is at 24, the byte
		// rate at 28 and the data size at 40.
		assertEquals(wav.length - 8, le(wav, 4));
		assertEquals(32000, le(wav, 24)); // Dictation
		assertEquals(64000, le(wav, 28));
		assertEquals(wav.length - 44, le(wav, 40));
		assertEquals(wav.length - 44, (int) service.getTotalPCMBBytesRecorded());
		ContentValues media = LauncherRun.MediaStoreOfTheDay.rows.get(0);
		assertEquals(file.getPath(), media.getAsString(MediaStore.MediaColumns.DATA));
		// Duration in ms is the data bytes divided by 64000 bytes per second, times 1000: 140800
		// bytes give 2200 ms.
		assertEquals(1000.0 * (wav.length - 44) / 64000, media.getAsDouble(MediaStore.Audio.Media.DURATION), 0.001);
		RecordSession s = saved(file);
		assertEquals("REC_0001.wav", s.getLabel());
		assertEquals("Default", s.getCategory().getName());
		assertEquals(32000, s.getSampleRate());
		assertTrue(s.getDuration() >= 2.2);
		assertTrue(opened(PlayListActivity.class));
	}

	@Test
	public void recordAndStopAac() throws Exception {
		launch();
		record();
		recordFor(2.2);
		File file = stop();
		assertEquals(new File(dir, "REC_0001.aac"), file);
		byte[] aac = bytes(file);
		int frames = 0;
		// Walks the ADTS frames one after another. Each must start with FF F9. The 13-bit frame
		// length spread over bytes 3 to 5 moves at to the next header, and the loop ends exactly
		// at the file's end.
		for (int at = 0; at < aac.length; frames++) {
			assertEquals((byte) 0xFF, aac[at]);
			assertEquals((byte) 0xF9, aac[at + 1]);
			assertEquals(1 << 6 | 5 << 2, aac[at + 2]); // AAC LC, 32 kHz
			at += (aac[at + 3] & 3) << 11 | (aac[at + 4] & 255) << 3 | (aac[at + 5] & 255) >> 5;
		}
		assertTrue(frames > 200);
		assertNull("encoder released", service.m_MediaCodec);
		RecordSession s = saved(file);
		assertEquals("aac", s.getFormat());
		assertEquals(64, s.getBitRate());
	}

	@Test
	public void noiseReductionOnlyForTheFirst300SecondsInLite() throws Exception {
		pref(R.string.PREF_KEY_RECORDING_FORMAT, "wav");
		pref(R.string.PREF_KEY_RECORDING_PRESET, "Lecture");
		paced = false;
		launch();
		record();
		recordFor(301);
		byte[] wav = bytes(stop());
		assertTrue("noise suppressed", energy(block(wav, 100)) < energy(input()) / 4);
		assertArrayEquals(input(), block(wav, 30050));
	}

	@Test
	public void musicPresetRecords48kHzWithoutNoiseReduction() throws Exception {
		pref(R.string.PREF_KEY_RECORDING_FORMAT, "wav");
		pref(R.string.PREF_KEY_RECORDING_PRESET, "Music");
		launch();
		record();
		recordFor(2.2);
		byte[] wav = bytes(stop());
		assertEquals(48000, le(wav, 24));
		assertEquals(96000, le(wav, 28));
		assertArrayEquals(input(), block(wav, 100));
	}

	@Test
	public void pauseKeepsOnlyWhatWasRecordedAndBlinks() throws Exception {
		pref(R.string.PREF_KEY_RECORDING_FORMAT, "wav");
		// Noise reduction is off, so blocks are compared against raw input.
		pref(R.string.PREF_KEY_ANR, false);
		launch();
		record();
		recordFor(1.5);
		fragment.pauseButton.performClick();
		// Waits until the recorder thread has stopped before switching to marker bytes; setting
		// marker earlier could let marker blocks into the file.
		while (service.m_BelnetoRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
			sleep(5);
		}
		marker = true;
		double atPause = service.getTotalPCMBBytesRecorded();
		// Two 400 ms steps show different visibilities, so the duration view blinks while paused.
		idleFor(400);
		int first = fragment.durationView.getVisibility();
		idleFor(400);
		assertTrue(first != fragment.durationView.getVisibility());
		// Half a second of wall time with the marker on must leave the byte count unchanged.
		sleep(500);
		assertEquals(atPause, service.getTotalPCMBBytesRecorded(), 0);
		marker = false;
		fragment.resumeRecordingButton.performClick();
		// After resume the duration view stays visible at each of four 400 ms steps.
		for (int i = 0; i < 4; i++) {
			idleFor(400);
			assertEquals(View.VISIBLE, fragment.durationView.getVisibility());
		}
		recordFor(1);
		byte[] wav = bytes(stop());
		assertEquals(wav.length - 44, (int) service.getTotalPCMBBytesRecorded());
		// No whole block in the file may equal the all-77 block captured while paused.
		for (int i = 0; i < (wav.length - 44) / Constants.RECORD_BUFFER_SIZE_BYTES; i++) {
			assertFalse(Arrays.equals(marker(), block(wav, i)));
		}
	}

	/**
	 * Sums squared signed 16-bit little-endian samples. The bytes 0x10, 0xFF give (short)(0x10 |
	 * -256) = -240, which adds 57600.
	 */
	static double energy(byte[] b) {
		double e = 0;
		for (int i = 0; i < b.length; i += 2) {
			short v = (short) ((b[i] & 255) | b[i + 1] << 8);
			e += v * v;
		}
		return e;
	}

	byte[] marker() {
		byte[] b = new byte[Constants.RECORD_BUFFER_SIZE_BYTES];
		Arrays.fill(b, (byte) 77);
		return b;
	}
	/** Rules: the microphone is released once, at a resume, at the stop, or when the system destroys the service */
	@Test
	public void microphoneReleasedAtResumeStopAndDestroy() throws Exception {
		pref(R.string.PREF_KEY_RECORDING_FORMAT, "wav");
		launch();
		marker = true; // a microphone whose two channels are the same: the first start probes it and goes on in mono
		record();
		marker = false;
		recordFor(1);
		fragment.pauseButton.performClick();
		// The recorder held before resume must be uninitialized after resume, showing that it was
		// released.
		AudioRecord paused = service.m_BelnetoRecorder;
		fragment.resumeRecordingButton.performClick();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, paused.getState());
		recordFor(1.5);
		stop();
		assertEquals(1, service.recorderRecord.availablePermits()); // the mono fallback kept its one permit
		record();
		recordFor(1);
		// Read before destroy, because this recording is ended by destroying the service rather
		// than by stop.
		File file = new File(service.long_filename);
		serviceController.destroy();
		byte[] wav = bytes(file);
		// The header's data size must match the file even when no stop was pressed.
		assertEquals(wav.length - 44, le(wav, 40));
		assertNull(service.m_BelnetoRecorder);
		assertEquals(1, service.recorderRecord.availablePermits());
	}

	/** Rules: a card that is not mounted closes the app before any storage is touched */
	@Test
	public void unmountedCardClosesTheApp() throws Exception {
		File moved = new File("/sdcard/ClearRecord.unmounted");
		dir.mkdirs();
		// Moving the folder away lets the test see whether the app creates it while the card is
		// unmounted.
		assertTrue(dir.renameTo(moved)); // the app's folder is on the card that is not there
		try {
			LauncherRun.device();
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			// setup runs create, start and resume on a fresh activity.
			Activity activity = (controller = Robolectric.buildActivity(RecordContainerActivity.class).setup()).get();
			assertTrue(activity.isFinishing());
			assertEquals("SDCard Unmounted. ClearRecord will close now. Please mount the SDCard and try again.", ShadowToast.getTextOfLatestToast());
			assertFalse(dir.exists());
		} finally {
			// Removes anything created during the test and puts the original folder back, even
			// after a failure.
			if (dir.exists()) { // made while the card was not there
				Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
			assertTrue(moved.renameTo(dir));
		}
	}

	@Test
	public void tagsAreSavedAtTheirTimesAndLiteAllowsFive() throws Exception {
		launch();
		record();
		// Tags are pressed every half second, so the n-th tag sits near n × 0.5 s.
		for (int i = 0; i < 5; i++) {
			recordFor(0.5);
			fragment.tagButton.performClick();
		}
		assertEquals("5", fragment.tagCounterView.getText().toString());
		// A sixth tag shows the limit dialog and disables the button.
		fragment.tagButton.performClick();
		assertEquals(app.getString(R.string.tag_message), latestDialogMessage());
		assertFalse(fragment.tagButton.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		File file = stop();
		RecordSession s = saved(file);
		Dao<Tag, Integer> tags = OpenHelperManager.getHelper(app, DatabaseHelper.class).getTagDao();
		// Rows come back ordered by their time, so index i matches the (i+1)-th press, within 0.25
		// s.
		List<Tag> rows = tags.queryBuilder().orderBy("duration", true).where().eq("session_id", s.getSessionId()).query();
		OpenHelperManager.releaseHelper();
		assertEquals(5, rows.size());
		for (int i = 0; i < 5; i++) {
			assertEquals("Tag_" + (i + 1), rows.get(i).tagName);
			assertEquals(0.5 * (i + 1), rows.get(i).duration, 0.25);
		}
	}

	@Test
	public void pictureWhileRecordingAndLiteAllowsOne() throws Exception {
		launch();
		record();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// While the camera screen is open the system stream is muted; a cancelled result unmutes
		// it and leaves the image counter hidden.
		fragment.snapButton.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		assertEquals(View.GONE, fragment.imageCounterView.getVisibility());
		fragment.snapButton.performClick();
		camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture path comes from the EXTRA_OUTPUT Uri; it must sit in the album folder and
		// carry the recording's label.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		created.add(picture);
		assertEquals(new File(dir, app.getString(R.string.album_name)), picture.getParentFile());
		assertTrue(picture.getName().startsWith("IMG_") && picture.getName().contains("_REC_0001_"));
		// Writes the JPEG start and end markers so that a file exists when the result arrives.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		idle();
		assertEquals("1", fragment.imageCounterView.getText().toString());
		assertEquals(View.VISIBLE, fragment.imageCounterView.getVisibility());
		// A second picture starts no camera and shows the limit dialog.
		fragment.snapButton.performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(app.getString(R.string.image_message), latestDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		recordFor(2.2);
		stop();
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls notification id 1 for up to 5 s of wall time, checking every 10 ms, and returns
		// null if it never appears.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; sleep(10)) {
			Notification n = shadowOf(nm).getNotification(1);
			if (n != null) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Sends the pending intent of the action whose title matches and runs the main looper; an
	 * AssertionError reports a missing button.
	 */
	void press(String title) throws Exception {
		for (Notification.Action a : notification().actions) {
			if (a.title.toString().equals(title)) {
				a.actionIntent.send();
				idle();
				return;
			}
		}
		throw new AssertionError("no " + title + " button");
	}

	@Test
	public void notificationButtonsActOnTheRecordScreen() throws Exception {
		launch();
		record();
		recordFor(1.2);
		press("Tag");
		assertEquals("1", fragment.tagCounterView.getText().toString());
		press("Pause");
		assertTrue(fragment.recordingPaused);
		assertEquals(View.VISIBLE, fragment.resumeRecordingButton.getVisibility());
		// Compares raw status codes: one after pause and another after recording resumes.
		assertEquals(8, service.getStatus());
		press("Record");
		assertTrue(fragment.recordingStarted);
		assertEquals(6, service.getStatus());
		recordFor(1.2);
		File file = new File(service.long_filename);
		press("Stop");
		serviceController.destroy();
		assertFalse(fragment.recordingStarted);
		assertNotNull(saved(file));
		assertTrue(opened(PlayListActivity.class));
	}

	void call(String state) {
		// Broadcasts a phone-state change. The second idle runs anything posted by the first pass.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
		idle();
	}

	@Test
	public void phoneCallPausesAndItsEndResumes() throws Exception {
		launch();
		record();
		recordFor(0.5);
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(fragment.recordingPaused);
		assertEquals(8, service.getStatus());
		call(TelephonyManager.EXTRA_STATE_IDLE);
		// Resume is polled for up to 5 s, since it can arrive after the broadcast has been
		// handled.
		for (long end = System.currentTimeMillis() + 5000; !fragment.recordingStarted && System.currentTimeMillis() < end;) {
			sleep(10);
			idle();
		}
		assertTrue(fragment.recordingStarted);
		assertEquals(6, service.getStatus());
		recordFor(2);
		stop();
	}

	@Test
	public void tooShortRecordingIsDiscarded() throws Exception {
		launch();
		record();
		// A 1 s recording is deleted rather than saved: no file, no row, a discard dialog and no
		// list screen.
		recordFor(1);
		File file = stop();
		assertFalse(file.exists());
		assertEquals(app.getString(R.string.alert_dialog_discard_session_message), latestDialogMessage());
		assertNull(saved(file));
		assertFalse(opened(PlayListActivity.class));
	}

	@Test
	public void quickRecordStartsAsTheScreenOpens() throws Exception {
		pref(R.string.PREF_KEY_QUICK_RECORD, true);
		// The service is prepared before launch because quick record starts recording as the
		// screen opens.
		serviceReady();
		launch();
		created.add(new File(service.long_filename));
		assertEquals(6, service.getStatus());
		assertTrue(fragment.recordingStarted);
		assertTrue(ShadowToast.showedToast("Quick record is enabled. Recording started with current settings"));
		stop();
	}

	@Test
	public void lowStorageStopsTheStart() throws Exception {
		launch();
		// Space is lowered after launch but before record, so the start is refused, the screen
		// closes and no filename is ever set.
		freeSpace(1000);
		serviceReady();
		fragment.recordButton.performClick();
		idle();
		assertEquals("Low Memory..Recording stopped", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertNull(service.long_filename);
	}

	@Test
	public void lowStorageDuringRecordingIsWatchedWithoutSpinning() throws Exception {
		launch();
		record();
		recordFor(2.2);
		freeSpace(1000);
		// Waits up to 8 s for the service to report the stopped status after space runs low.
		for (long end = System.currentTimeMillis() + 8000; service.getStatus() != 2 && System.currentTimeMillis() < end;) {
			sleep(10);
		}
		sleep(100);
		// TIMED_WAITING shows that the memory watcher sleeps between checks rather than looping
		// without pause.
		assertEquals(Thread.State.TIMED_WAITING, service.m_checkMemoryThread.getState());
		idleFor(600);
		assertTrue(ShadowToast.showedToast("Low Memory..Recording stopped"));
		assertFalse(fragment.recordingStarted);
		// The session recorded before the stop is still saved once the service is destroyed.
		serviceController.destroy();
		assertNotNull(saved(new File(service.long_filename)));
	}
	/**
	 * Writes a header with only RIFF, a channel count of 1 at offset 22 and the low two bytes of
	 * the rate at 24; the rest is zero, so rates must fit in 16 bits (32000 = 0x7D00).
	 */
	static File wav(File f, int rate, int seconds) throws Exception {
		byte[] b = new byte[44 + rate * 2 * seconds];
		System.arraycopy("RIFF".getBytes(), 0, b, 0, 4);
		b[22] = 1;
		b[24] = (byte) rate;
		b[25] = (byte) (rate >> 8);
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void audioFilesInTheAppFoldersAreImportedOnce() throws Exception {
		File appDir = new File("/sdcard/ClearRecord"), liteDir = new File("/sdcard/ClearRecordLite");
		appDir.mkdirs();
		liteDir.mkdirs();
		// Clears the cached helper, so the next launch opens the database anew.
		OpenHelperManager.setHelper(null); // a new app process, whose database is not open yet
		for (File f : appDir.listFiles()) {
			if (f.getName().endsWith("db")) {
				f.delete(); // a card that holds recordings but no database
			}
		}
		String id = "Import" + System.nanoTime();
		created.add(wav(new File(appDir, id + ".wav"), 32000, 3));
		byte[] adts = { (byte) 0xFF, (byte) 0xF9, 0x60, 0x40, 0x40, 0x1F, (byte) 0xFC }; // 16 kHz, 512-byte frames
		byte[] aac = new byte[512 * 100];
		for (int i = 0; i < aac.length; i += 512) {
			System.arraycopy(adts, 0, aac, i, 7);
		}
		created.add(new File(appDir, id + ".aac"));
		Files.write(created.get(1).toPath(), aac);
		created.add(wav(new File(liteDir, id + "_old.wav"), 16000, 2));
		created.add(new File(appDir, id + "_failed.wav")); // left empty by a failed recording
		created.get(created.size() - 1).createNewFile();
		created.add(new File(liteDir, "restored.txt"));
		created.add(liteDir);
		// Launches twice: every file must be imported on the first start and not duplicated on the
		// second.
		for (int start = 0; start < 2; start++) {
			launch();
			controller.pause().stop().destroy();
			controller = null;
			Dao<RecordSession, Integer> dao = sessions();
			List<RecordSession> w = dao.queryForEq("label", id + ".wav"), a = dao.queryForEq("label", id + ".aac"),
					old = dao.queryForEq("label", id + "_old.wav"), failed = dao.queryForEq("label", id + "_failed.wav");
			OpenHelperManager.releaseHelper();
			assertEquals(1, w.size());
			assertEquals(32000, w.get(0).getSampleRate());
			// 3 s of 32000 Hz mono data is 192000 bytes, read as exactly 3 s.
			assertEquals(3, w.get(0).getDuration(), 0);
			assertEquals(1, a.size());
			assertEquals(16000, a.get(0).getSampleRate());
			assertEquals(64, a.get(0).getBitRate());
			assertEquals(6.4, a.get(0).getDuration(), 0.001); // 100 frames of 1024 samples
			// The empty file is still imported, with a duration of 0.
			assertEquals(0, failed.get(0).getDuration(), 0);
			assertEquals(1, old.size());
			assertEquals("wav", old.get(0).getFormat());
		}
	}

	void rating(int counter, boolean firstDone) {
		// Sets the counters the rating prompt reads before each recording is saved.
		prefs().edit().putInt("counterForRating", counter).putBoolean("firstRatingPopDone", firstDone).commit();
	}

	void recordAndSave() {
		record();
		recordFor(2.2);
		stop();
	}

	void restart() throws Exception {
		// A new activity on the same preferences, as after a restart.
		controller.pause().stop().destroy();
		launch();
	}

	static final String RATE = "Do you want to Rate our application?";

	@Test
	public void ratingPromptAfter20RecordingsAndNeverAskHoldsAfterRestart() throws Exception {
		rating(20, false);
		launch();
		recordAndSave();
		assertEquals(RATE, latestDialogMessage());
		// Negative means never ask; after restart, even with the counter at 10 and the first
		// prompt done, no prompt appears and the app is marked as rated.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		restart();
		rating(10, true);
		recordAndSave();
		assertNull(latestDialogMessage());
		assertTrue(prefs().getBoolean("isAppRated", false));
	}

	@Test
	public void ratingCounterFirstAt20ThenEvery10AndRateNowHolds() throws Exception {
		// From 19, one recording raises the counter to 20 with no prompt. From 9 with the first
		// prompt done, the second recording brings it.
		rating(19, false);
		launch();
		recordAndSave();
		assertNull(latestDialogMessage());
		assertEquals(20, prefs().getInt("counterForRating", 0));
		rating(9, true);
		recordAndSave();
		assertNull(latestDialogMessage());
		recordAndSave();
		assertEquals(RATE, latestDialogMessage());
		shadowOf(activity).clearNextStartedActivities();
		// Positive starts a viewer for the store page; after that no further prompt appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"),
				shadowOf(activity).getNextStartedActivity().getData());
		restart();
		rating(10, true);
		recordAndSave();
		assertNull(latestDialogMessage());
	}

	@Test
	public void menuOpensRecordingsAndSettings() throws Exception {
		launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_playList));
		assertTrue(opened(PlayListActivity.class));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings is started for a result with request code 7.
		assertEquals(7, settings.requestCode);
	}

	@Test
	public void filesAreNumberedPerLabelAndNeverOverwritten() throws Exception {
		dir.mkdirs();
		// Existing files make the screen pick REC_0003_1 after the highest REC number and
		// Talk_0002 after Talk_0001.
		for (String name : new String[] { "REC_0001.wav", "REC_0003.aac", "Talk_0001.aac" }) {
			File f = new File(dir, name);
			f.createNewFile();
			created.add(f);
		}
		launch();
		record();
		assertEquals("REC_0003_1.aac", fragment.recordLabelView.getText().toString());
		stop();
		pref(R.string.PREF_KEY_DEFAULT_LBL, "Talk");
		record();
		assertEquals("Talk_0002.aac", fragment.recordLabelView.getText().toString());
		stop();
		// The existing zero-length REC_0003.aac keeps its length, so recording never wrote to it.
		assertEquals(0, new File(dir, "REC_0003.aac").length());
	}
}
