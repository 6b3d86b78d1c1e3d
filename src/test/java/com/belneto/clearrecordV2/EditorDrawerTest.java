/*
 * Robolectric tests that open EditContainerActivity on a WAV recording written in setUp. They
 * drive the tag drawer, the tag rename and delete dialogs, the range bar, the picture viewer and
 * the notes screen. Each test checks both the views and what is stored through the ORMLite DAOs.
 * Every test gets its own session and file names, and tearDown removes the files, the tags and the
 * session. Background loading and playback are waited on with await, which advances the main
 * looper in small steps until a condition holds.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's tag drawer, pictures, notes and range bar, on a WAV recording stored as the record screen stores it. */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawerTest {
	/**
	 * The editor looks for recordings and pictures under this folder, so the test files are
	 * written here.
	 */
	static final String DIR = "/sdcard/ClearRecord";
	/**
	 * At this rate, 16-bit mono audio takes 2 * RATE bytes a second, so 3 * RATE bytes holds 1.5
	 * s.
	 */
	static final int RATE = 16000;
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The nanosecond clock, taken mod 100000000 and written in base 36, makes each run's file
	 * names distinct.
	 */
	final String id = "dr" + Long.toString(System.nanoTime() % 100000000L, 36);
	final List<File> files = new ArrayList<>();
	Dao<RecordSession, Integer> sessions;
	Dao<Tag, Integer> tags;
	RecordSession session;
	ActivityController<EditContainerActivity> controller;
	EditContainerActivity activity;
	EditScreenFragment editor;

	/** A 1.5 s 16-bit mono WAV with tags "first" at 0.5 s and "second" at 1.0 s, and a note */
	@Before
	public void setUp() throws Exception {
		LauncherRun.device();
		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		sessions = helper.getSimpleDataDao();
		tags = helper.getTagDao();
		File wav = file(DIR, id + ".wav");
		// A 44-byte header plus 48000 bytes of samples.
		ByteBuffer b = ByteBuffer.allocate(44 + 3 * RATE).order(ByteOrder.LITTLE_ENDIAN);
		// The header fields in order are: RIFF size (36 plus the data length), the fmt chunk
		// length 16, format 1 for PCM, 1 channel, the rate, the byte rate 2 * RATE, a block size
		// of 2 bytes, 16 bits per sample, and the data length.
		b.put("RIFF".getBytes()).putInt(36 + 3 * RATE).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(2 * RATE).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(3 * RATE);
		// A square wave that is high for 20 samples and low for 20, so its period of 40 samples
		// gives 400 Hz at 16000 Hz.
		for (int i = 0; b.hasRemaining(); i++)
			b.putShort((short) (i % 40 < 20 ? 3000 : -3000));
		Files.write(wav.toPath(), b.array());
		// Only the path is registered, so tearDown deletes any graph data file the editor writes
		// for this wav.
		file(Constants.APP_DATA_PATH + Constants.GRAPH_DATA_DIRECTORY, wav.getName() + ".txt");
		Category category = new Category("Default", 0xff336699);
		// createIfNotExists lets runs that share the database reuse the same category row.
		helper.getCategoryDao().createIfNotExists(category);
		session = new RecordSession();
		session.setAudioFilePath(wav.getPath());
		session.setLabel(wav.getName());
		session.setFormat("wav");
		session.setSampleRate(RATE);
		session.setNumberOfChannels(1);
		session.setDuration(1.5);
		session.setDurationInString(Utils.timeToString(1.5));
		session.setCategory(category);
		session.setNote("old note");
		// create fills in the session id that the editor and service intents carry.
		sessions.create(session);
		tags.create(new Tag(session, "first", 0.5));
		tags.create(new Tag(session, "second", 1.0));
	}

	@After
	public void tearDown() throws Exception {
		// controller is still null when a test failed before open, so teardown skips the lifecycle
		// calls.
		if (controller != null)
			controller.pause().stop().destroy();
		for (File f : files)
			f.delete();
		// The tags are re-read from the stored session, because tests rename or delete the ones
		// created in setUp.
		tags.delete(new ArrayList<>(sessions.queryForId((int) session.getSessionId()).getTags()));
		sessions.delete(session);
		// This balances the getHelper call in setUp.
		OpenHelperManager.releaseHelper();
	}

	File file(String dir, String name) {
		File f = new File(dir, name);
		// Creates the parent folders and records the file for deletion, but does not create the
		// file itself.
		f.getParentFile().mkdirs();
		files.add(f);
		return f;
	}

	/** Opens the editor as the recordings list does, with the playback service ready to bind */
	void open() throws Exception {
		// The editor finds the session through this int extra.
		Intent edit = new Intent(app, EditContainerActivity.class).putExtra("currentSessionId", (int) session.getSessionId());
		Intent bind = new Intent(app, PlayBackService.class).putExtra("currentSessionId", (int) session.getSessionId())
				.putExtra("currentSessionPath", session.getAudioFilePath());
		// Registers the binder of a PlayBackService built with the same extras, so the editor's
		// bindService call connects to that instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, PlayBackService.class),
				Robolectric.buildService(PlayBackService.class, bind).create().get().onBind(bind));
		controller = Robolectric.buildActivity(EditContainerActivity.class, edit).setup();
		activity = controller.get();
		editor = (EditScreenFragment) activity.getFragmentManager().findFragmentByTag("EditScreenFragment");
		// Tests act only once the edit button is enabled.
		await(() -> editor.editAudioButton.isEnabled());
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(Check done) throws Exception {
		// Runs up to 300 rounds of 20 ms of looper time plus 10 ms of real sleep, about 3 s of
		// wall time, so background threads can make progress. A final 50 ms idle lets the last
		// posted work land, and the assert then fails if the condition never held.
		for (int i = 0; i < 300 && !done.ok(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(done.ok());
	}

	View row(int position) {
		// Builds a fresh row from the adapter, with the drawer's list as its parent.
		return activity.tagListAdapter.getView(position, null, activity.mDrawerList);
	}

	/** Opens the tag row's overflow menu and picks an item; returns the dialog it shows */
	AlertDialog overflow(int position, int item) {
		row(position).findViewById(R.id.overflow_image).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Invokes the popup's listener directly with the chosen item, just as a tap on that item
		// would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		// The overflow action's dialog is the newest one shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Sends a full gesture of down, move to the midpoint and up, 10 ms apart at y 40, which
		// both the swipe detector and RangeSeekBar can act on.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40, 0));
	}

	@Test
	public void drawerTagJumpsPlaybackToIt() throws Exception {
		open();
		assertEquals("second", ((TextView) row(1).findViewById(R.id.tag_name)).getText().toString());
		// The tag time of 1.0 s formats as 00:01.
		assertEquals("00:01", ((TextView) row(1).findViewById(R.id.tag_time)).getText().toString());
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		awaitDrawer(true);
		assertEquals(View.GONE, activity.emptyTagList.getVisibility());
		activity.mDrawerList.performItemClick(row(1), 1, 1);
		await(() -> editor.playBackService != null && !editor.seekedWhenStopped);
		await(() -> !editor.playAudio);
		// 1.0 s of 1.5 s
		long seek = (long) (1.0 / 1.5 * editor.playBackService.getFileLength());
		assertEquals(seek + seek % 2, editor.seekInBytes);
		awaitDrawer(false);
	}

	void awaitDrawer(boolean open) throws Exception {
		// the drawer slides as frames are drawn
		await(() -> {
			// computeScroll advances the drawer's slide one step per poll.
			activity.mDrawerLayout.computeScroll();
			return activity.mDrawerLayout.isDrawerOpen(activity.drawerPane) == open;
		});
	}

	@Test
	public void drawerRenamesTag() throws Exception {
		open();
		AlertDialog dialog = overflow(0, R.id.rename_tag);
		EditText name = (EditText) dialog.findViewById(R.id.newTagLabel);
		assertEquals("first", name.getText().toString());
		// A name with parentheses that the rename checks accept.
		name.setText("intro(1)");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> activity.tagList.get(0).tagName.equals("intro(1)"));
		assertFalse(dialog.isShowing());
		assertEquals("intro(1)", ((TextView) row(0).findViewById(R.id.tag_name)).getText().toString());
		// The stored tag must change too, not only the drawer row.
		assertEquals("intro(1)", new ArrayList<>(sessions.queryForId((int) session.getSessionId()).getTags()).get(0).tagName);
	}

	@Test
	public void tagRenameRefusesBadOrTakenNames() throws Exception {
		open();
		AlertDialog dialog = overflow(0, R.id.rename_tag);
		EditText name = (EditText) dialog.findViewById(R.id.newTagLabel);
		// Each bad name is paired with the start of the toast it must raise: 26 letters, a slash,
		// an empty name, and the other tag's existing name.
		String[][] refused = {
				{"abcdefghijklmnopqrstuvwxyz", "Tag name exceeds"},
				{"a/b", "Unsupported characters"},
				{"", "Tag name should have atleast"},
				{"second", "Add different Name"}};
		for (String[] bad : refused) {
			name.setText(bad[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(bad[0], ShadowToast.getTextOfLatestToast().startsWith(bad[1]));
			// TagRenameDialogShowListener takes over the OK button, so a refused name must leave
			// the dialog open.
			assertTrue("the dialog stays open to correct " + bad[0], dialog.isShowing());
		}
	}

	@Test
	public void drawerDeletesTag() throws Exception {
		open();
		// The count is read from the editor, so the checks do not rely on its starting value.
		int count = editor.numTags;
		overflow(0, R.id.delete_tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> editor.numTags == count - 1);
		assertEquals(1, activity.tagListAdapter.getCount());
		assertEquals("second", ((TextView) row(0).findViewById(R.id.tag_name)).getText().toString());
		List<Tag> stored = new ArrayList<>(sessions.queryForId((int) session.getSessionId()).getTags());
		assertEquals(1, stored.size());
		assertEquals("second", stored.get(0).tagName);

		overflow(0, R.id.delete_tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> editor.numTags == count - 2);
		assertEquals(0, sessions.queryForId((int) session.getSessionId()).getTags().size());
		// an empty drawer says so
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		awaitDrawer(true);
		// With no tags left, the drawer shows its empty-list view.
		assertEquals(View.VISIBLE, activity.emptyTagList.getVisibility());
	}

	@Test
	public void drawerLockedWhileEditingAndRangeBarSelects() throws Exception {
		open();
		RoboMenuItem home = new RoboMenuItem(android.R.id.home);
		// Edit mode locks the drawer closed, and the home item stops handling clicks.
		activity.findViewById(R.id.editButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(activity.drawerPane));
		assertFalse(activity.onOptionsItemSelected(home));

		// the start thumb, at 40 %, dragged to 20 %: the selection's byte offsets follow
		RangeSeekBar<Integer> bar = editor.rangeSeekBar;
		float width = bar.getWidth();
		assertTrue(width > 0);
		float thumb = 10 * bar.getResources().getDisplayMetrics().density;
		// Positions use the bar's own one-radius margin, so 0.4 and 0.2 land exactly. The end
		// thumb at 0.7 must stay where it was.
		swipe(bar, thumb + 0.4f * (width - 2 * thumb), thumb + 0.2f * (width - 2 * thumb));
		assertEquals(0.2, bar.getNormalizedMinValue(), 1e-6);
		assertEquals(0.7, bar.getNormalizedMaxValue(), 1e-6);
		// The byte offsets follow the fractions of fileLength, rounded up to even as the seek is.
		// For example, a fileLength of 48000 gives start 9600 and end 33600.
		long start = (long) (bar.getNormalizedMinValue() * editor.fileLength);
		assertEquals(start + start % 2, editor.fileStartPoint);
		long end = (long) (0.7 * editor.fileLength);
		assertEquals(end + end % 2, editor.fileEndPoint);

		// Undo leaves edit mode, which unlocks the drawer and lets the home item work again.
		activity.findViewById(R.id.undoButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawerLayout.getDrawerLockMode(activity.drawerPane));
		assertTrue(activity.onOptionsItemSelected(home));
	}

	@Test
	public void picturesShowAndClose() throws Exception {
		// The label without its 4-character ".wav" extension is the stem the picture names must
		// contain.
		String stem = session.getLabel().substring(0, session.getLabel().length() - 4);
		int[] widths = {40, 80};
		for (int w : widths)
			ImageIO.write(new BufferedImage(w, w / 2, BufferedImage.TYPE_INT_RGB), "jpg",
					file(DIR + "/Pictures", "IMG_2026_01_01_120000_" + stem + "_" + w + ".jpg"));
		open();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.pictures_item));
		shadowOf(Looper.getMainLooper()).idle();
		ImageDisplayFragment images = (ImageDisplayFragment) activity.getFragmentManager().findFragmentByTag("ImageDisplayFragment");
		assertEquals(2, images.numImages);
		// Thumbnails are expected at a quarter of each width, so 10 + 20 = 30. Summing the widths
		// keeps the check independent of the order.
		assertEquals(widths[0] / 4 + widths[1] / 4, images.thumbnails[0].getWidth() + images.thumbnails[1].getWidth());
		assertTrue(shows(images, 0));

		activity.findViewById(R.id.close_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("ImageDisplayFragment"));
		// Closing the viewer must bring the editor body back into view.
		assertEquals(View.VISIBLE, editor.editorBody.getVisibility());
	}

	/** Whether the switcher holds the picture (Robolectric's switcher does not track which child is shown) */
	static boolean shows(ImageDisplayFragment f, int index) {
		for (int i = 0; i < f.mSwitcher.getChildCount(); i++) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) f.mSwitcher.getChildAt(i)).getDrawable();
			if (d != null && d.getBitmap() == f.thumbnails[index])
				return true;
		}
		return false;
	}

	@Test
	public void swipesWrapAroundAndSlideOneWay() throws Exception {
		// Writes three square pictures, so index 2 is the last one.
		for (int w : new int[]{40, 60, 80})
			ImageIO.write(new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB), "jpg",
					file(DIR + "/Pictures", "IMG_2026_01_01_120000_" + session.getLabel().replace(".wav", "_") + w + ".jpg"));
		open();
		shadowOf(activity).clickMenuItem(R.id.pictures_item);
		shadowOf(Looper.getMainLooper()).idle();
		ImageDisplayFragment images = (ImageDisplayFragment) activity.getFragmentManager().findFragmentByTag("ImageDisplayFragment");
		// Each left-to-right swipe moves one picture on and wraps from the last to the first: 0,
		// 1, 2, then 0.
		int[] rightward = {1, 2, 0};
		for (int expected : rightward) {
			swipe(images.mSwitcher, 50, 250);
			assertEquals(expected, images.currentIndex);
			// both pictures slide the way the finger went
			assertTrue(x(images.mSwitcher.getInAnimation(), 0) < 0);
			assertTrue(x(images.mSwitcher.getOutAnimation(), 300) > 0);
		}
		// A right-to-left swipe from index 0 wraps back to 2, and the animations are mirrored.
		swipe(images.mSwitcher, 250, 50);
		assertEquals(2, images.currentIndex);
		assertTrue(x(images.mSwitcher.getInAnimation(), 0) > 0);
		assertTrue(x(images.mSwitcher.getOutAnimation(), 300) < 0);
		assertTrue(shows(images, 2));
	}

	/** The horizontal shift an animation gives at a time (ms) */
	static float x(Animation a, long time) {
		// Sizes of 100 let relative translations resolve to pixels, and a start time of 0 makes
		// time the elapsed milliseconds.
		a.initialize(100, 100, 100, 100);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	@Test
	public void notesShowAndSaveWithSession() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.notes_item);
		shadowOf(Looper.getMainLooper()).idle();
		NotesDisplayFragment notes = (NotesDisplayFragment) activity.getFragmentManager().findFragmentByTag("NotesDisplayFragment");
		assertEquals("old note", notes.noteText.getText().toString());
		notes.noteText.setText("met at noon");
		activity.findViewById(R.id.save_note).performClick();
		// The save reaches the database asynchronously, so the stored note is polled.
		await(() -> "met at noon".equals(sessions.queryForId((int) session.getSessionId()).getNote()));
		// Saving also closes the notes screen and restores the editor body.
		assertNull(activity.getFragmentManager().findFragmentByTag("NotesDisplayFragment"));
		assertEquals(View.VISIBLE, editor.editorBody.getVisibility());
	}
}
