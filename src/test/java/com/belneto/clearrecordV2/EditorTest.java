package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belneto.clearrecordV2.service.PlayBackService;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, on WAV and AAC recordings opened from the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	static final String DIR = "/sdcard/ClearRecord";
	static final int RATE = 16000;
	/** 3 s of 16 kHz mono */
	static final int BYTES = 6 * RATE;
	final Context app = RuntimeEnvironment.getApplication();
	final String id = "ed" + Long.toString(System.nanoTime() % 100000000L, 36);
	final List<File> files = new ArrayList<>();
	Dao<RecordSession, Integer> sessions;
	Dao<Tag, Integer> tags;
	ActivityController<PlayListActivity> list;
	ActivityController<EditContainerActivity> controller;
	EditContainerActivity activity;
	EditScreenFragment editor;
	PlayBackService service;
	/** What reached the speaker, taken in real time (16 kHz mono) */
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
		try {
			Thread.sleep(data.length / 32);
		} catch (InterruptedException e) {
		}
	};

	@Before
	public void setUp() throws Exception {
		LauncherRun.device();
		new File(DIR, "Pictures").mkdirs();
		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		sessions = helper.getSimpleDataDao();
		tags = helper.getTagDao();
		ShadowAudioTrack.addAudioDataListener(speaker);
		MyApplication.currentRecordSessionId = -1; // as in a new app process
		// an AAC codec pair keeping the high byte of each 16-bit sample; the decoder takes ADTS frames
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			while (in.remaining() >= 2) {
				in.get();
				out.put(in.get());
			}
		}));
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			in.position(Math.min(in.position() + 7, in.limit()));
			while (in.hasRemaining()) {
				out.put((byte) 0).put(in.get());
			}
		}));
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		if (list != null)
			list.pause().stop().destroy();
		ShadowAudioTrack.removeAudioDataListener(speaker);
		for (File f : files)
			f.delete();
		for (RecordSession s : sessions.queryForAll())
			if (s.getLabel().startsWith(id))
				sessions.delete(s);
		new File(Constants.TEMP_WAV_PATH).delete();
		// the cloud resync leaves its metadata file when the cloud has no copy yet
		for (File f : new File(Constants.APP_DIR).listFiles((d, n) -> n.startsWith("metaData_" + id)))
			f.delete();
		OpenHelperManager.releaseHelper();
	}

	/** 16-bit mono PCM: a square wave of amplitude 10*256 for the first half, 100*256 after */
	static byte[] pcm(int bytes) {
		ByteBuffer b = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; b.hasRemaining(); i++)
			b.putShort((short) ((i % 2 == 0 ? 1 : -1) * (i < bytes / 4 ? 10 : 100) * 256));
		return b.array();
	}

	static byte[] wav(byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(2 * RATE).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(data.length).put(data);
		return b.array();
	}

	/** A 3 s recording and its row as the record screen stores them; aac is encoded by the app's encoder */
	RecordSession record(String format, double... tagSeconds) throws Exception {
		return record(id, BYTES, format, tagSeconds);
	}

	RecordSession record(String name, int bytes, String format, double... tagSeconds) throws Exception {
		File file = new File(DIR, name + "." + format);
		File wav = new File(DIR, name + ".wav");
		Files.write(wav.toPath(), wav(pcm(bytes)));
		if (format.equals("aac")) {
			Utils.encodeDataFromFile(RATE, wav.getPath(), file.getPath());
			wav.delete();
		}
		files.add(file);
		RecordSession s = new RecordSession();
		s.setAudioFilePath(file.getPath());
		s.setLabel(file.getName());
		s.setFormat(format);
		s.setSampleRate(RATE);
		s.setNumberOfChannels(1);
		s.setBitRate(64);
		s.setDuration(bytes / (2.0 * RATE));
		s.setDurationInString(Utils.timeToString(bytes / (2.0 * RATE)));
		s.setCaptureDate("January 1, 2026");
		Category c = new Category("Default", 0xff336699);
		OpenHelperManager.getHelper(app, DatabaseHelper.class).getCategoryDao().createIfNotExists(c);
		OpenHelperManager.releaseHelper();
		s.setCategory(c);
		sessions.create(s);
		for (double t : tagSeconds)
			tags.create(new Tag(s, "tag" + t, t));
		files.add(new File(Constants.APP_DATA_PATH + Constants.GRAPH_DATA_DIRECTORY, s.getLabel() + ".txt"));
		return s;
	}

	/** Taps the recording's row in the list and opens the editor it starts, with its service ready to bind */
	void open(RecordSession s) throws Exception {
		start(s);
		await(() -> editor.editAudioButton.isEnabled() && !editor.tempWavBeingGenerated);
	}

	/** Taps the row and starts the editor, without waiting for its waveform */
	void start(RecordSession s) throws Exception {
		start(tap(s));
	}

	void start(Intent edit) {
		controller = Robolectric.buildActivity(EditContainerActivity.class, edit).setup();
		activity = controller.get();
		editor = (EditScreenFragment) activity.getFragmentManager().findFragmentByTag("EditScreenFragment");
	}

	/** Taps the recording's row: the editor's intent, its service ready to bind */
	Intent tap(RecordSession s) throws Exception {
		// the list is not drawn: only the tapped row is, so other rows in the shared database play no part
		if (list == null || list.get().isDestroyed())
			list = Robolectric.buildActivity(PlayListActivity.class).create().start().postCreate(null).resume();
		PlayListFragment pl = (PlayListFragment) list.get().getFragmentManager().findFragmentById(R.id.recordlist);
		await(() -> pl.adapter != null && position(pl, s) >= 0);
		int pos = position(pl, s);
		pl.getListView().performItemClick(pl.adapter.getView(pos, null, pl.getListView()), pos, pos);
		Intent edit = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(s.getSessionId(), edit.getIntExtra("currentSessionId", -1));
		Intent bind = new Intent(app, PlayBackService.class).putExtra("currentSessionId", (int) s.getSessionId())
				.putExtra("currentSessionPath", s.getAudioFilePath());
		service = Robolectric.buildService(PlayBackService.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, PlayBackService.class), service.onBind(bind));
		return edit;
	}

	static int position(PlayListFragment pl, RecordSession s) {
		for (int i = 0; i < pl.adapter.getCount(); i++)
			if (pl.adapter.getItem(i).getLabel().equals(s.getLabel()))
				return i;
		return -1;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(Check done) throws Exception {
		for (int i = 0; i < 500 && !done.ok(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(done.ok());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int viewId) {
		editor.getView().findViewById(viewId).performClick();
		idle();
	}

	int playedBytes() {
		synchronized (played) {
			return played.size();
		}
	}

	@SuppressWarnings("unchecked")
	List<Integer> tagMarks() throws Exception {
		Field f = WaveformView.class.getDeclaredField("tagPositions");
		f.setAccessible(true);
		return (List<Integer>) f.get(editor.mWaveformView);
	}

	/** Job 1: the waveform of a WAV and of an AAC recording, tags marked, duration shown; AAC from cache later */
	@Test
	public void opensRecordingWithWaveformTagsAndDuration() throws Exception {
		RecordSession s = record("wav", 1.5);
		open(s);
		assertEquals("00:00/00:03", editor.playDurationText.getText().toString());
		assertEquals(44 + BYTES, editor.fileLength);
		// a chunk of each half: the first half has amplitude 10*256, the second 100*256
		assertEquals(-2560, editor.minMaxValuePairs[100]);
		assertEquals(2560, editor.minMaxValuePairs[101]);
		assertEquals(-25600, editor.minMaxValuePairs[600]);
		assertEquals(25600, editor.minMaxValuePairs[601]);
		assertEquals(1, tagMarks().size());
		assertEquals(editor.mWaveformView.getWidth() / 2, (int) tagMarks().get(0));
		assertTrue(new File(editor.graphDataDirectory, s.getLabel() + ".txt").isFile());
		short[] wavPairs = editor.minMaxValuePairs.clone();
		controller.pause().stop().destroy();
		list.pause().stop().destroy();

		RecordSession a = record("aac"), shorter = record(id + "s", BYTES / 2, "aac");
		open(a);
		assertTrue(editor.isTempWavGenerated);
		assertEquals(-25600, editor.minMaxValuePairs[600]);
		// every frame decoded, the ones left in the decoder at the end too
		assertEquals(BYTES, editor.fileLength);
		controller.pause().stop().destroy();
		// back in the list, a shorter one opened next decodes to its own length, with nothing of the other after it
		open(shorter);
		assertEquals(BYTES / 2, editor.fileLength);
		assertEquals(editor.fileLength, new File(Constants.TEMP_WAV_PATH).length());
		controller.pause().stop().destroy();
		list.pause().stop().destroy();
		// later openings draw the cached waveform without decoding
		new File(Constants.TEMP_WAV_PATH).delete();
		open(a);
		assertFalse(editor.isTempWavGenerated);
		assertFalse(new File(Constants.TEMP_WAV_PATH).exists());
		assertEquals(25600, editor.minMaxValuePairs[601]);
	}

	/** Rules: the editor's work ends without a crash when the screen is left while it loads, or its files are missing */
	@Test
	public void editorEndsQuietlyWhenLeftWhileLoadingOrItsFilesAreMissing() throws Exception {
		RecordSession s = record("wav"), a = record(id + "a", BYTES, "aac"), gone = record(id + "g", BYTES, "wav");
		Intent edit = tap(s);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			start(edit);
			background.runNext(); // the tag count and the pictures load at once, the waveform later
			background.runNext();
			idle();
			controller.pause().stop().destroy();
			controller = null;
			background.runAll();
			idle();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		assertTrue(new File(editor.graphDataDirectory, s.getLabel() + ".txt").isFile());

		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		File temp = new File(Constants.TEMP_WAV_PATH), inTemp = new File(temp, "x");
		try {
			temp.mkdir();
			inTemp.createNewFile();
			start(a);
			await(() -> editor.retrieveAudioAAC.getStatus() == android.os.AsyncTask.Status.FINISHED);
			Thread.sleep(100);
			assertEquals(new ArrayList<>(), crashes);
			assertFalse(editor.isTempWavGenerated || editor.editAudioButton.isEnabled());
			controller.pause().stop().destroy();
			// a recording deleted while the editor shows it: playing it closes the editor
			open(gone);
			click(R.id.editButton);
			new File(gone.getAudioFilePath()).delete();
			click(R.id.playButton);
			await(() -> activity.isFinishing() && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof EditModePlaybackThread));
			assertEquals(new ArrayList<>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
			inTemp.delete();
			temp.delete();
		}
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	/**
	 * Taps a button of the playback notification: the system hands its explicit intent to
	 * NotificationReceiver alone (Robolectric would also hand it to receivers of the same action).
	 */
	void tap(int button) {
		new NotificationReceiver().onReceive(app, shadowOf(notification().actions[button].actionIntent).getSavedIntent());
		idle();
	}

	/** The service's notification shows Play while paused, Pause while playing */
	String action() {
		return notification().actions[0].title.toString();
	}

	/** Job 2: play, pause, seek and the end through the bound service; notification buttons and phone calls */
	@Test
	public void playsPausesAndSeeksThroughTheService() throws Exception {
		open(record("wav"));
		click(R.id.playButton);
		await(() -> editor.playBackService != null && editor.seekBar.getProgress() > 50);
		// the notification brings the editor back and pauses and resumes through the fragment
		assertEquals(EditContainerActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		tap(0);
		await(() -> editor.mAudioPaused && action().equals("Play"));
		int at = playedBytes();
		Thread.sleep(100);
		assertTrue(playedBytes() - at <= 1024);
		// seeking while paused, to a quarter of the file
		shadowOf(editor.seekBar).getOnSeekBarChangeListener().onProgressChanged(editor.seekBar, 250, true);
		idle();
		tap(0);
		await(() -> !editor.mAudioPaused && action().equals("Pause"));
		assertTrue(service.getFileReadIndex() >= BYTES / 4);
		// a call pauses it, hanging up resumes it (the fragment follows through pb_play_pause,
		// which Robolectric delivers twice, so only the service's own step is looked at here)
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
		for (int i = 0; i < 20 && action().equals("Pause"); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("Play", action());
		idle();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
		await(() -> !editor.mAudioPaused && action().equals("Pause"));
		// the end resets the seek bar, the waveform and the time
		await(() -> editor.playDurationText.getText().toString().startsWith("00:02"));
		await(() -> !editor.playAudio);
		assertEquals(0, editor.seekBar.getProgress());
		assertEquals("00:00/00:03", editor.playDurationText.getText().toString());
		assertTrue(playedBytes() >= BYTES * 3 / 4);
		// again, its time counted from the start, stopped from the notification
		click(R.id.playButton);
		await(() -> service.getFileReadIndex() > 4096);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		String shown = editor.playDurationText.getText().toString();
		assertTrue(shown, shown.startsWith("00:00/") || shown.startsWith("00:01/"));
		tap(1);
		await(() -> !editor.playAudio && notification() == null);
	}

	/** Job 2: an AAC recording is decoded by the service as it plays */
	@Test
	public void playsAacThroughTheService() throws Exception {
		open(record("aac"));
		click(R.id.playButton);
		await(() -> playedBytes() > 0);
		await(() -> !editor.playAudio);
		byte[] sound = played.toByteArray();
		assertTrue(sound.length >= 20 * 1920);
		// the speaker got the recording's samples (to their high byte)
		assertArrayEquals(java.util.Arrays.copyOfRange(pcm(BYTES), 1000, 1100), java.util.Arrays.copyOfRange(sound, 1000, 1100));
		// again: Forward in its last second skips past its last frame, which ends it
		click(R.id.playButton);
		await(() -> service.getFileReadIndex() > service.getFileLength() * 3 / 4);
		click(R.id.forwardButton);
		await(() -> !editor.playAudio);
	}

	void drag(double from, double to) {
		View bar = editor.rangeSeekBar;
		float r = 10 * app.getResources().getDisplayMetrics().density;
		float w = bar.getWidth() - 2 * r;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (r + from * w), 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) (r + to * w), 5, 0));
		idle();
	}

	/** Job 3: edit mode plays the selection through the local thread, zooms in and out */
	@Test
	public void editModePlaysTheSelectionAndZooms() throws Exception {
		open(record("wav"));
		click(R.id.editButton);
		assertTrue(editor.isEditMode);
		assertEquals(View.VISIBLE, editor.editControls.getVisibility());
		long start = editor.fileStartPoint, end = editor.fileEndPoint;
		click(R.id.playButton);
		await(() -> !editor.playAudio && editor.mAudioTrack == null);
		// the selection reached the speaker, from its start
		byte[] sound = played.toByteArray();
		// the block read at the end is still played
		assertEquals(end - start, sound.length, 2048);
		byte[] file = Files.readAllBytes(new File(editor.currentRecordSession.getAudioFilePath()).toPath());
		assertArrayEquals(java.util.Arrays.copyOfRange(file, (int) start, (int) start + 1024), java.util.Arrays.copyOf(sound, 1024));
		// zoom in: the selection fills the view, zoom out restores it
		click(R.id.zoomWaveform);
		assertTrue(editor.isZoomMode);
		assertEquals(start, editor.trimStartPoint);
		assertEquals(start, editor.fileStartPoint);
		assertEquals(end - start, editor.trimAudioLength);
		drag(0.0, 0.5);
		assertEquals(start + (end - start) / 2, editor.fileStartPoint, 400);
		click(R.id.zoomOutWaveform);
		assertFalse(editor.isZoomMode);
		assertEquals(start, editor.fileStartPoint, 400);
		assertEquals(end, editor.fileEndPoint, 400);
	}

	byte[] playAll() throws Exception {
		synchronized (played) {
			played.reset();
		}
		click(R.id.playButton);
		await(() -> !editor.playAudio && editor.mAudioTrack == null);
		return played.toByteArray();
	}

	static byte[] range(byte[] b, long from, long to) {
		return java.util.Arrays.copyOfRange(b, (int) from, (int) to);
	}

	/** Job 4: trim and cut the selection (40-70 %) and play the result; undo returns to the whole recording */
	@Test
	public void trimsCutsAndUndoes() throws Exception {
		RecordSession s = record("wav");
		byte[] file = Files.readAllBytes(new File(s.getAudioFilePath()).toPath());
		open(s);
		click(R.id.editButton);
		long start = editor.fileStartPoint, end = editor.fileEndPoint;
		click(R.id.trimButton);
		assertTrue(editor.isTrimMode);
		assertFalse(editor.cutAudioButton.isEnabled());
		byte[] sound = playAll();
		assertEquals(end - start, sound.length, 2048);
		assertArrayEquals(range(file, start, start + 8192), range(sound, 0, 8192));

		click(R.id.undoButton);
		await(() -> !editor.isEditMode && !editor.isTrimMode && editor.editControls.getVisibility() == View.GONE);
		assertTrue(editor.trimAudioButton.isEnabled());

		click(R.id.editButton);
		click(R.id.cutButton);
		assertTrue(editor.isCutMode);
		assertEquals(end - start, editor.cutAudioLength);
		sound = playAll();
		// the recording without the cut region (and without its header)
		assertEquals(file.length - 44 - (end - start), sound.length, 3072);
		assertArrayEquals(range(file, 44, start), range(sound, 0, start - 44));
		int after = (int) ((start - 44) / 1024 + 2) * 1024;
		assertArrayEquals(range(file, end, end + 4096), range(sound, after, after + 4096));
		click(R.id.undoButton);
		await(() -> !editor.isCutMode && editor.mWaveformView.getVisibility() == View.VISIBLE);
		assertEquals(0, editor.fileStartPoint);
		assertEquals(file.length, editor.fileEndPoint);
	}

	boolean truncated() throws Exception {
		Field f = WaveformView.class.getDeclaredField("isAudioTruncated");
		f.setAccessible(true);
		return f.getBoolean(editor.mWaveformView);
	}

	/** Rules: a zoom, or a cut left unsaved, keeps the recording's cached waveform whole for its next opening */
	@Test
	public void cachedWaveformStaysWholeAfterZoomAndCut() throws Exception {
		RecordSession s = record("wav");
		open(s);
		short[] whole = editor.minMaxValuePairs.clone();
		click(R.id.editButton);
		click(R.id.zoomWaveform);
		await(this::truncated);
		click(R.id.zoomOutWaveform);
		click(R.id.cutButton);
		await(this::truncated);
		controller.pause().stop().destroy();
		open(s);
		assertArrayEquals(whole, editor.minMaxValuePairs);
	}

	AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The lite app's premium dialog for a feature; its button opens the full app's store page */
	void assertPremiumDialog(int message) {
		AlertDialog premium = dialog();
		assertEquals(app.getString(message), shadowOf(premium).getMessage().toString());
		premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getData().toString().startsWith("http://market.android.com/details?id="));
		assertFalse(premium.isShowing());
	}

	/** Job 5: saving an edit; the lite app shows its premium dialog and writes nothing */
	@Test
	public void saveShowsThePremiumDialogAndWritesNothing() throws Exception {
		RecordSession s = record("wav", 0.5, 1.5);
		byte[] file = Files.readAllBytes(new File(s.getAudioFilePath()).toPath());
		open(s);
		click(R.id.editButton);
		click(R.id.trimButton);
		click(R.id.saveButton);
		assertPremiumDialog(R.string.save_edit_message);
		assertTrue(editor.isTrimMode);
		assertArrayEquals(file, Files.readAllBytes(new File(s.getAudioFilePath()).toPath()));
		assertEquals(1, sessions.queryForEq("label", s.getLabel()).size());
	}

	/** Job 6: playback speed; the lite app shows its premium dialog and keeps the normal speed */
	@Test
	public void speedShowsThePremiumDialog() throws Exception {
		open(record("aac"));
		click(R.id.tsm_button);
		assertPremiumDialog(R.string.speed_message);
		assertEquals(100, editor.currentTsmSpeed);
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
	}

	/** Job 7: a tag in the editor; the lite app shows its premium dialog and stores none */
	@Test
	public void tagShowsThePremiumDialog() throws Exception {
		RecordSession s = record("wav");
		open(s);
		click(R.id.tagButton);
		assertPremiumDialog(R.string.tag_message);
		assertEquals(0, sessions.queryForId((int) s.getSessionId()).getTags().size());
		assertEquals(0, editor.numTags);
	}

	void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		idle();
	}

	/** Answers the dialog of an editor menu action with a name, or cancels it (null) */
	void answer(Integer field, String text) {
		AlertDialog d = dialog();
		if (field != null)
			((EditText) d.findViewById(field)).setText(text);
		d.getButton(text == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Job 11: share, rename (bad and taken names refused), delete (cancel keeps it) */
	@Test
	public void sharesRenamesAndDeletes() throws Exception {
		RecordSession s = record("wav");
		File taken = new File(DIR, id + "t.wav");
		Files.write(taken.toPath(), new byte[44]);
		files.add(taken);
		File picture = new File(DIR + "/Pictures", "IMG_2026_01_01_101010_" + id + "_1.jpg");
		Files.write(picture.toPath(), new byte[]{1, 2, 3});
		files.add(picture);
		open(s);

		menu(R.id.share_item);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(s.getAudioFilePath()).getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		menu(R.id.rename_item);
		answer(R.id.newTagLabel, "bad name!");
		assertEquals("Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}", ShadowToast.getTextOfLatestToast());
		menu(R.id.rename_item);
		answer(R.id.newTagLabel, id + "t");
		assertEquals("File Name already exists", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(s.getAudioFilePath()).isFile());
		menu(R.id.rename_item);
		answer(R.id.newTagLabel, id + "r");
		File renamed = new File(DIR, id + "r.wav");
		files.add(renamed);
		assertTrue(renamed.isFile() && !new File(s.getAudioFilePath()).exists());
		await(() -> sessions.queryForId((int) s.getSessionId()).getLabel().equals(id + "r.wav"));
		assertEquals(renamed.getPath(), sessions.queryForId((int) s.getSessionId()).getAudioFilePath());
		assertEquals(id + "r.wav", editor.recordLabelText.getText().toString());
		// its picture follows the name, Play plays the renamed file, and the list shows the new name
		File renamedPicture = new File(DIR + "/Pictures", "IMG_2026_01_01_101010_" + id + "r_1.jpg");
		files.add(renamedPicture);
		assertTrue(renamedPicture.isFile() && !picture.exists());
		click(R.id.playButton);
		await(() -> playedBytes() >= 8192);
		assertArrayEquals(range(Files.readAllBytes(renamed.toPath()), 44, 44 + 8192), range(played.toByteArray(), 0, 8192));
		list.pause().stop().restart().resume();
		PlayListFragment pl = (PlayListFragment) list.get().getFragmentManager().findFragmentById(R.id.recordlist);
		await(() -> position(pl, sessions.queryForId((int) s.getSessionId())) >= 0);

		menu(R.id.delete_item);
		answer(null, null);
		assertTrue(renamed.isFile());
		menu(R.id.delete_item);
		answer(null, "");
		assertFalse(renamed.exists() || renamedPicture.exists());
		assertTrue(activity.isFinishing());
		await(() -> sessions.queryForId((int) s.getSessionId()) == null);
	}
}
