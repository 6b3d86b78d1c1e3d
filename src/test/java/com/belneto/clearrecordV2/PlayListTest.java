/*
 * Robolectric tests that put recordings into the app folder and database, open PlayListActivity,
 * and drive its list, category drawer, dialogs and menus through Robolectric's shadows. Each test
 * builds data with record, category and picture, then calls open, then acts, and uses await to run
 * the main looper until the expected state shows up. Every file, label and category name made here
 * starts with the per-instance id and is registered in files or categoryNames, so tearDown can
 * remove exactly what the test added. The rows and folders the app itself creates (renamed or
 * restored recordings, zips) are caught by the same id prefix.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.belneto.clearrecordlite.R;
import com.dropbox.sync.android.DbxAccountManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recordings list's jobs, each started from PlayListActivity as the record screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	/**
	 * Lies under the /sdcard root that LauncherRun.device sets as external storage. record writes
	 * audio here, and picture writes into its Pictures subfolder.
	 */
	static final String DIR = "/sdcard/ClearRecord";
	/**
	 * Prefix for every label, file and category this instance makes. The nanoTime value is taken
	 * modulo 10^8 and written in base 36, so the prefix is "pl" plus at most six digits, since
	 * 36^6 exceeds 10^8.
	 */
	final String id = "pl" + Long.toString(System.nanoTime() % 100000000L, 36);
	/**
	 * Deleted in list order by tearDown. A folder must therefore come after the files inside it,
	 * as the cloud test does with meta and cloud.
	 */
	final List<File> files = new ArrayList<>();
	/**
	 * Non-default category names to drop after the test. Names can be added before the category
	 * exists, so cleanup still happens if the test fails partway through.
	 */
	final List<String> categoryNames = new ArrayList<>();
	Dao<RecordSession, Integer> sessions;
	Dao<Category, Integer> categories;
	/**
	 * Stays null when a test never calls open, and tearDown then skips the lifecycle calls.
	 */
	ActivityController<PlayListActivity> controller;
	PlayListActivity activity;
	PlayListFragment fragment;

	/**
	 * Runs before each test. It mounts the fake device storage and media store, and creates DIR
	 * together with its Pictures subfolder, because mkdirs also makes the missing parents.
	 */
	@Before
	public void setUp() throws Exception {
		LauncherRun.device();
		new File(DIR, "Pictures").mkdirs();
		// The helper is reference-counted by OpenHelperManager, so the releaseHelper call in
		// tearDown balances this one.
		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		sessions = helper.getSimpleDataDao();
		categories = helper.getCategoryDao();
	}

	@After
	public void tearDown() throws Exception {
		// Takes the activity through pause, stop and destroy, but only if open built it.
		if (controller != null)
			controller.pause().stop().destroy();
		for (File f : files)
			f.delete();
		// Cleans up by label prefix instead of by the objects record returned. This also removes
		// rows whose label the app changed (rename) or recreated (restore from zip).
		for (RecordSession s : sessions.queryForAll())
			if (s.getLabel().startsWith(id))
				sessions.delete(s);
		// Default is never in this list, because category() leaves it out. The shared Default
		// category is therefore kept.
		for (String name : categoryNames) {
			DeleteBuilder<Category, Integer> delete = categories.deleteBuilder();
			delete.where().eq("category_name", name);
			delete.delete();
		}
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Shorthand for a WAV recording.
	 */
	RecordSession record(String name, String category) throws Exception {
		return record(name, category, "wav");
	}

	/** A 16 kHz mono WAV, or AAC of ten ADTS frames, in the app folder and its row, as the record screen saves them. */
	RecordSession record(String name, String category, String format) throws Exception {
		File audio = new File(DIR, id + name + "." + format);
		ByteBuffer b = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(16036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(16000);
		// For AAC the WAV buffer is dropped and replaced by ten 207-byte ADTS frames: a 7-byte
		// header plus 200 payload bytes. The header's 13-bit frame length is spread as 207>>3 = 25
		// in the fifth byte and (207&7)<<5 = 224 in the sixth, which rebuilds 25·8+7 = 207. After
		// each 200 zero bytes are put, position−200 points at the first payload byte, which is set
		// to f+1. So frame 0 starts with 1 and frame 1 with 2.
		if (format.equals("aac")) {
			b = ByteBuffer.allocate(10 * 207);
			for (int f = 0; f < 10; f++)
				b.put(new byte[]{(byte) 0xff, (byte) 0xf1, 0x60, 0x40, (byte) (207 >> 3), (byte) ((207 & 7) << 5), (byte) 0xfc})
						.put(new byte[200]).put(b.position() - 200, (byte) (f + 1));
		}
		// For WAV this fills the 16000 data bytes with 0,1,2,… wrapping as bytes, a pattern
		// quickPlay compares against. For AAC the 2070-byte buffer is already full, so the loop
		// does nothing.
		for (int i = 0; b.hasRemaining(); i++)
			b.put((byte) i);
		Files.write(audio.toPath(), b.array());
		files.add(audio);
		RecordSession s = new RecordSession();
		s.setAudioFilePath(audio.getPath());
		// The label is the file name with its extension, e.g. id+"a.wav". picture and tearDown
		// both rely on that form.
		s.setLabel(audio.getName());
		s.setFormat(format);
		s.setSampleRate(16000);
		s.setNumberOfChannels(1);
		s.setBitRate(32);
		s.setDuration(0.5);
		s.setDurationInString(Utils.timeToString(0.5));
		// Stored as "MMMM d, y". The browse test expects the row to show the same day as "d MMMM
		// y".
		s.setCaptureDate(new SimpleDateFormat("MMMM d, y").format(new Date()));
		s.setNote("note of " + name);
		// "Default" is used as given so it is the shared category. Any other name gets the id
		// prefix so it is unique to this test.
		s.setCategory(category("Default".equals(category) ? category : id + category));
		sessions.create(s);
		return s;
	}

	/**
	 * Every category made here has the colour 0xff336699. ORMLite's createIfNotExists returns the
	 * object passed in only when it inserted it, so only newly created, non-default names are
	 * queued for deletion.
	 */
	Category category(String name) throws Exception {
		Category c = new Category(name, 0xff336699);
		if (categories.createIfNotExists(c) == c && !"Default".equals(name))
			categoryNames.add(name);
		return c;
	}

	/**
	 * Drops the last four characters of the label (".wav" or ".aac"), so id+"a.wav" gives the stem
	 * id+"a". The stem is placed between underscores in the picture name, and rename and delete
	 * look for it there.
	 */
	File picture(RecordSession s) throws Exception {
		String stem = s.getLabel().substring(0, s.getLabel().length() - 4);
		File jpg = new File(DIR + "/Pictures", "IMG_2026_01_01_101010_" + stem + "_123.jpg");
		Files.write(jpg.toPath(), new byte[]{1, 2, 3});
		files.add(jpg);
		return jpg;
	}

	/**
	 * setup() creates, starts and resumes the activity. Both the fragment's adapter and the
	 * drawer's adapter are set some time after that, so open waits for both before any test reads
	 * the list.
	 */
	void open() throws Exception {
		controller = Robolectric.buildActivity(PlayListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)).setup();
		activity = controller.get();
		fragment = (PlayListFragment) activity.getFragmentManager().findFragmentById(R.id.recordlist);
		await(() -> fragment.adapter != null && activity.listView.getAdapter() != null);
	}

	/**
	 * A condition that may throw, so await's lambdas can query the DAOs directly.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Runs at most 500 rounds. Each round advances the main looper clock by 20 ms and sleeps 10 ms
	 * of real time so other threads can progress, which is up to 10 s of looper time and about 5 s
	 * of real time. A last 50 ms idle lets work posted by the final step run. The condition is
	 * then checked once more, and the test fails if it still does not hold.
	 */
	void await(Check done) throws Exception {
		for (int i = 0; i < 500 && !done.ok(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(done.ok());
	}

	/**
	 * Labels in adapter order, which reflects whatever category, starred and search filters are
	 * active.
	 */
	List<String> shown() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < fragment.adapter.getCount(); i++)
			labels.add(fragment.adapter.getItem(i).getLabel());
		return labels;
	}

	/**
	 * Builds a fresh row view from the adapter for the recording's current position, with no view
	 * to reuse. Clicks on its children reach whatever listeners the adapter attaches.
	 */
	View row(RecordSession s) {
		return fragment.adapter.getView(shown().indexOf(s.getLabel()), null, fragment.getListView());
	}

	/**
	 * Walks activity.values until the name matches, and runs past the end and throws if the
	 * category is absent. It then builds that drawer row and reads its count text.
	 */
	String drawerCount(String category) {
		int pos = 0;
		while (!activity.values.get(pos).getName().equals(category))
			pos++;
		View row = activity.adapter.getView(pos, null, activity.listView);
		return ((TextView) row.findViewById(R.id.category_count_value)).getText().toString();
	}

	/**
	 * Opens the row's overflow popup, then calls the popup's click listener directly with the
	 * chosen item, and idles the looper so the handler's posted work runs.
	 */
	void rowMenu(RecordSession s, int item) {
		row(s).findViewById(R.id.overflow_image).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts the positive button is visible before pressing it. In the rename test the same
	 * dialog is confirmed several times, so it must stay shown after a refused name.
	 */
	void confirm() {
		View ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next started activity off the queue, requires it to be a chooser, and returns the
	 * intent it wraps.
	 */
	Intent chooser() {
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		return sent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Checks each recording's current list position. This must run before contextual, which reads
	 * the fragment's modeOfSelection.
	 */
	void select(RecordSession... chosen) {
		for (RecordSession s : chosen)
			fragment.getListView().setItemChecked(shown().indexOf(s.getLabel()), true);
	}

	/**
	 * Calls the fragment's action-mode callback directly with the item from that mode's own menu,
	 * then idles.
	 */
	void contextual(int item) {
		fragment.action_on_multi_select.onActionItemClicked(fragment.modeOfSelection,
				fragment.modeOfSelection.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the row order: b, made second, must appear above a. It also checks that a's row shows
	 * its label, the day formatted as "d MMMM y", its duration text and its category name.
	 */
	@Test
	public void browseShowsEveryRecordingWithNameDateAndDuration() throws Exception {
		RecordSession a = record("a", "Default"), b = record("b", "Default");
		open();
		assertTrue(shown().indexOf(b.getLabel()) >= 0 && shown().indexOf(b.getLabel()) < shown().indexOf(a.getLabel()));
		View row = row(a);
		assertEquals(a.getLabel(), ((TextView) row.findViewById(R.id.fileDisplayName)).getText().toString());
		assertEquals(new SimpleDateFormat("d MMMM y").format(new Date()),
				((TextView) row.findViewById(R.id.fileDate)).getText().toString());
		assertEquals(Utils.timeToString(0.5), ((TextView) row.findViewById(R.id.fileDuration)).getText().toString());
		assertEquals("Default", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
	}

	/**
	 * The Default entry is expected to count every row in the database, not only Default ones,
	 * while the Work entry counts just its two. Clicking drawer position 0 must bring back the
	 * full list.
	 */
	@Test
	public void drawerCountsEachCategoryAndChoosingOneShowsOnlyItsRecordings() throws Exception {
		RecordSession a = record("a", "Default"), w1 = record("w1", "Work"), w2 = record("w2", "Work");
		open();
		assertEquals(String.valueOf(sessions.countOf()), drawerCount("Default"));
		assertEquals("2", drawerCount(id + "Work"));
		activity.listView.performItemClick(null, names().indexOf(id + "Work"), 0);
		await(() -> shown().size() == 2);
		assertTrue(shown().contains(w1.getLabel()) && shown().contains(w2.getLabel()));
		activity.listView.performItemClick(null, 0, 0);
		await(() -> shown().contains(a.getLabel()) && shown().size() == sessions.queryForAll().size());
	}

	/**
	 * Drawer names in drawer order. The indices double as click positions in the drawer and in the
	 * change-category dialog's list.
	 */
	List<String> names() {
		List<String> names = new ArrayList<>();
		for (Category c : activity.values)
			names.add(c.getName());
		return names;
	}

	/**
	 * Adds categories through the dialog until the drawer holds six entries. Each one picks grid
	 * cell 3, which must store lightermaroon, and starts with a count of 0. One more attempt must
	 * show the premium dialog instead, whose positive button opens a market link and closes it,
	 * leaving six entries.
	 */
	@Test
	public void newCategoryWithColourUntilTheLiteLimitThenPremiumDialog() throws Exception {
		open();
		for (int n = 0; activity.values.size() < 6; n++) {
			String name = id + "c" + n;
			categoryNames.add(name);
			activity.listView.findViewById(R.id.add_new_catagory).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) dialog.findViewById(R.id.uname_id)).setText(name);
			android.widget.GridView grid = dialog.findViewById(R.id.gridview);
			grid.performItemClick(null, 3, 0);
			confirm();
			await(() -> categories.queryForEq("category_name", name).size() == 1);
			Category made = categories.queryForEq("category_name", name).get(0);
			assertEquals(activity.getResources().getColor(R.color.lightermaroon), made.getColor());
			assertEquals("0", drawerCount(name));
		}
		activity.listView.findViewById(R.id.add_new_catagory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.premium_required), shadowOf(premium).getTitle().toString());
		premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getData().toString().startsWith("http://market.android.com/details?id="));
		assertFalse(premium.isShowing());
		assertEquals(6, activity.values.size());
	}

	/**
	 * Tapping the row's star sets isStarred in the database, and a second tap clears it. The first
	 * tap on starred_id filters the list to starred rows only, and the second tap shows unstarred
	 * rows again.
	 */
	@Test
	public void starAndUnstarFromTheRowAndTheStarredFilterShowsJustThem() throws Exception {
		RecordSession a = record("a", "Default"), b = record("b", "Default");
		open();
		row(a).findViewById(R.id.star_image_only).performClick();
		await(() -> sessions.queryForId((int) a.getSessionId()).getIsStarred());
		activity.findViewById(R.id.starred_id).performClick();
		await(() -> shown().contains(a.getLabel()) && !shown().contains(b.getLabel()));
		for (String label : shown())
			assertTrue(sessions.queryForEq("label", label).get(0).getIsStarred());
		row(a).findViewById(R.id.star_image_only).performClick();
		await(() -> !sessions.queryForId((int) a.getSessionId()).getIsStarred());
		activity.findViewById(R.id.starred_id).performClick();
		await(() -> shown().contains(b.getLabel()));
	}

	/**
	 * The SearchView is the action view of the options menu's action_search item.
	 */
	SearchView search() {
		return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
	}

	/**
	 * "ALPH" finding alpha shows the search ignores case. The query id+"work" finds w even though
	 * its label is id+"w.wav", so the search also matches the category name id+"Work". An empty
	 * query brings every row back.
	 */
	@Test
	public void searchByNameFromTheActionBar() throws Exception {
		RecordSession a = record("alpha", "Default"), b = record("beta", "Default"), w = record("w", "Work");
		open();
		search().setQuery(id + "ALPH", false);
		await(() -> shown().equals(List.of(a.getLabel())));
		search().setQuery(id + "work", false);
		await(() -> shown().equals(List.of(w.getLabel())));
		search().setQuery("", false);
		await(() -> shown().contains(b.getLabel()) && shown().contains(a.getLabel()));
	}

	/**
	 * d is named w3 but sits in Default, and it is starred first. The Work filter keeps it out of
	 * the id+"w" results and out of the starred view. So category, starred and search narrow the
	 * list together, and id+"w1" under the starred filter gives an empty list.
	 */
	@Test
	public void categoryStarredAndSearchFiltersCombine() throws Exception {
		RecordSession w1 = record("w1", "Work"), w2 = record("w2", "Work"), d = record("w3", "Default");
		open();
		row(d).findViewById(R.id.star_image_only).performClick();
		activity.listView.performItemClick(null, names().indexOf(id + "Work"), 0);
		await(() -> shown().size() == 2);
		search().setQuery(id + "w1", false);
		await(() -> shown().equals(List.of(w1.getLabel())));
		search().setQuery(id + "w", false);
		await(() -> shown().size() == 2);
		row(w2).findViewById(R.id.star_image_only).performClick();
		await(() -> sessions.queryForId((int) w2.getSessionId()).getIsStarred());
		activity.findViewById(R.id.starred_id).performClick();
		await(() -> shown().equals(List.of(w2.getLabel())));
		search().setQuery(id + "w1", false);
		await(() -> shown().isEmpty());
		search().setQuery(id + "w2", false);
		await(() -> shown().equals(List.of(w2.getLabel())));
	}

	/**
	 * Sets up a picture and a waveform cache file named label+".txt" for a. The dialog opens with
	 * the name minus its extension. Three names are refused, each with a toast and the dialog
	 * still open: one with a slash, one of 28 characters, and b's name. A valid name then moves
	 * the file and changes the stored label, the stored path and the shown row, while b is
	 * untouched.
	 */
	@Test
	public void renameChangesFileLabelAndPathAndRefusesBadOrTakenNames() throws Exception {
		RecordSession a = record("a", "Default"), b = record("b", "Default");
		File pa = picture(a), graphs = new File(Constants.APP_DATA_PATH, Constants.GRAPH_DATA_DIRECTORY);
		graphs.mkdirs();
		File waveform = new File(graphs, a.getLabel() + ".txt");
		Files.write(waveform.toPath(), "{}".getBytes());
		files.add(waveform);
		open();
		rowMenu(a, R.id.rename_item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView name = dialog.findViewById(R.id.uname_id);
		assertEquals(id + "a", name.getText().toString());
		String[][] refused = {{"a/b", "Unsupported characters"}, {"x123456789012345678901234567", "exceeds the maximum"},
				{id + "b", "File Name already exists"}};
		for (String[] bad : refused) {
			name.setText(bad[0]);
			confirm();
			assertTrue(ShadowToast.getTextOfLatestToast().contains(bad[1]));
			assertTrue(dialog.isShowing());
		}
		name.setText(id + "c");
		confirm();
		File renamed = new File(DIR, id + "c.wav");
		files.add(renamed);
		await(() -> shown().contains(id + "c.wav"));
		assertFalse(dialog.isShowing());
		assertTrue(renamed.isFile());
		assertFalse(new File(a.getAudioFilePath()).exists());
		RecordSession stored = sessions.queryForId((int) a.getSessionId());
		assertEquals(id + "c.wav", stored.getLabel());
		assertEquals(renamed.getPath(), stored.getAudioFilePath());
		assertEquals(id + "c.wav", ((TextView) row(stored).findViewById(R.id.fileDisplayName)).getText().toString());
		assertTrue(new File(b.getAudioFilePath()).isFile());
		// its picture and its waveform cache follow the name
		File pc = new File(pa.getParent(), pa.getName().replace("_" + id + "a_", "_" + id + "c_")), wc = new File(graphs, id + "c.wav.txt");
		files.add(pc);
		files.add(wc);
		assertTrue(pc.isFile() && !pa.exists());
		assertTrue(wc.isFile() && !waveform.exists());
	}

	/**
	 * The single delete removes a's row, audio and picture, and lowers the Default count by one,
	 * since Default counts every recording. Deleting b (Work) and c through multi-select lowers it
	 * by three in total and empties Work, while keep and its picture remain.
	 */
	@Test
	public void deleteOneThenSeveralRemovesFilesPicturesAndRows() throws Exception {
		RecordSession a = record("a", "Default"), b = record("b", "Work"), c = record("c", "Default"),
				keep = record("k", "Default");
		File pa = picture(a), pb = picture(b), pc = picture(c), pk = picture(keep);
		open();
		int total = sessions.queryForAll().size();
		rowMenu(a, R.id.delete_item);
		confirm();
		await(() -> !sessions.idExists((int) a.getSessionId()) && !pa.exists());
		assertFalse(new File(a.getAudioFilePath()).exists());
		assertFalse(shown().contains(a.getLabel()));
		assertEquals(String.valueOf(total - 1), drawerCount("Default"));
		select(b, c);
		contextual(R.id.action_delete_all);
		confirm();
		await(() -> !pb.exists() && !pc.exists());
		// The pictures can vanish before the rest of the delete has run, so the looper gets
		// another 100 ms before the rows and list are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (RecordSession s : new RecordSession[]{b, c}) {
			assertFalse(sessions.idExists((int) s.getSessionId()));
			assertFalse(new File(s.getAudioFilePath()).exists());
			assertFalse(shown().contains(s.getLabel()));
		}
		assertEquals(String.valueOf(total - 3), drawerCount("Default"));
		assertEquals("0", drawerCount(id + "Work"));
		assertTrue(pk.exists() && new File(keep.getAudioFilePath()).exists() && shown().contains(keep.getLabel()));
	}

	/**
	 * Points the Dropbox stub at a temporary folder and marks it linked before getInstance is
	 * called, then turns sync on. A metadata file holding "old" is placed there. Changing a's
	 * category to Home must rewrite that file with the new name, update the database and drawer
	 * count, and leave no metadata copy in DIR.
	 */
	@Test
	public void changeCategorySendsTheMetadataToTheCloudWhenSyncIsOn() throws Exception {
		File cloud = Files.createTempDirectory("cloud").toFile();
		System.setProperty("dropbox.stub.dir", cloud.getPath());
		RuntimeEnvironment.getApplication().getSharedPreferences("dropbox_stub", 0).edit().putBoolean("linked", true).commit();
		MyApplication.mDbxAcctMgr = DbxAccountManager.getInstance(RuntimeEnvironment.getApplication(), "k", "s");
		MyApplication.enableDropBoxSync = true;
		RecordSession a = record("a", "Default");
		category(id + "Home");
		File meta = new File(cloud, "metaData_" + id + "a.txt");
		Files.write(meta.toPath(), "old".getBytes()); // as the sync after recording left it
		files.add(meta);
		files.add(cloud);
		try {
			open();
			rowMenu(a, R.id.change_category);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getListView().performItemClick(null, names().indexOf(id + "Home"), 0);
			confirm();
			await(() -> new String(Files.readAllBytes(meta.toPath())).contains(id + "Home"));
		} finally {
			// Resets the static sync state and the property even when the test fails, so later
			// tests run with sync off.
			MyApplication.enableDropBoxSync = false;
			MyApplication.mDbxAcctMgr = null;
			System.clearProperty("dropbox.stub.dir");
		}
		assertEquals(id + "Home", sessions.queryForId((int) a.getSessionId()).getCategory().getName());
		assertEquals("1", drawerCount(id + "Home"));
		assertFalse(new File(DIR, meta.getName()).exists());
	}

	/**
	 * Cancelling the dialog leaves the Work count at 2. Picking Home and then Car in one dialog
	 * stores only the last pick, so Work drops to 1, Home stays 0 and Car becomes 1.
	 */
	@Test
	public void changeCategoryCountsMatchTheDatabaseAfterCancelAndSeveralPicks() throws Exception {
		RecordSession a = record("a", "Work");
		record("b", "Work");
		category(id + "Home");
		category(id + "Car");
		open();
		rowMenu(a, R.id.change_category);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", drawerCount(id + "Work"));
		rowMenu(a, R.id.change_category);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, names().indexOf(id + "Home"), 0);
		dialog.getListView().performItemClick(null, names().indexOf(id + "Car"), 0);
		confirm();
		await(() -> sessions.queryForId((int) a.getSessionId()).getCategory().getName().equals(id + "Car"));
		assertEquals("1", drawerCount(id + "Work"));
		assertEquals("0", drawerCount(id + "Home"));
		assertEquals("1", drawerCount(id + "Car"));
	}

	@Test
	public void shareOneAsAudioOrZipAndSeveral() throws Exception {
		RecordSession a = record("a", "Default"), b = record("b", "Default");
		File pa = picture(a);
		open();
		rowMenu(a, R.id.share_item);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(new File(a.getAudioFilePath())), send.getParcelableExtra(Intent.EXTRA_STREAM));

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(activity.getString(R.string.PREF_KEY_SHARE_METADATA), true).commit();
		rowMenu(a, R.id.share_item);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		send = chooser();
		// Added to files because the zip stays in the app folder, and the restore later in this
		// test reads it.
		File zip = new File(DIR, a.getLabel() + ".zip");
		files.add(zip);
		assertEquals("zip/*", send.getType());
		assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
		List<String> entries = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().map(ZipEntry::getName).forEach(entries::add);
			assertEquals("note of a", new String(z.getInputStream(z.getEntry("note_" + id + "a.txt")).readAllBytes()));
			assertTrue(new String(z.getInputStream(z.getEntry("metaData_" + id + "a.txt")).readAllBytes())
					.startsWith("Category-{\"name\":\"Default\""));
		}
		assertTrue(entries.contains(a.getLabel()) && entries.contains(pa.getName()));
		assertEquals(4, entries.size());
		assertFalse(new File(DIR, "note_" + id + "a.txt").exists() || new File(DIR, "metaData_" + id + "a.txt").exists());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		// A device parcels the intent as it is started; the task clears its list after that, so
		// the streams are taken as the system gets them.
		List<Uri> streams = new ArrayList<>();
		Instrumentation.ActivityMonitor system = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
				streams.addAll(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
				return null;
			}
		};
		ShadowInstrumentation.getInstrumentation().addMonitor(system);
		select(a, b);
		contextual(R.id.action_share_all);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ShadowInstrumentation.getInstrumentation().removeMonitor(system);
		assertEquals(2, streams.size());
		assertTrue(streams.contains(Uri.fromFile(new File(b.getAudioFilePath()))));

		// deleted, then brought back from the zip that sharing left in the app folder: its audio stays
		rowMenu(a, R.id.delete_item);
		confirm();
		await(() -> !sessions.idExists((int) a.getSessionId()) && !pa.exists());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.restore_session));
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The restore picker is walked one level per step, ClearRecord and then the zip. Each step
		// builds a new DirectoryPicker from the intent the previous one started, and the last
		// intent must go back to PlayListActivity.
		for (String item : new String[]{"ClearRecord", zip.getName()}) {
			DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, next).setup().get();
			android.widget.ListAdapter items = picker.getListView().getAdapter();
			for (int i = 0; i < items.getCount(); i++)
				if (items.getItem(i).equals(item))
					shadowOf(picker.getListView()).performItemClick(i);
			next = shadowOf(picker).getNextStartedActivity();
		}
		assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, sessions.queryForEq("label", a.getLabel()).size());
		assertTrue(new File(a.getAudioFilePath()).isFile() && pa.isFile());
	}

	/**
	 * For the WAV, tapping play shows the stop icon. Once playback ends, the icon is back to play
	 * and at least 16000 bytes reached the track. The first 1024 played bytes must equal the
	 * file's bytes after its 44-byte header.
	 */
	@Test
	public void quickPlayWritesTheAudioToTheTrackAndResetsTheControl() throws Exception {
		RecordSession a = record("a", "Default"), c = record("c", "Default", "aac");
		// the decoder drops each ADTS header and hands the frame's bytes on as samples
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			in.position(in.position() + 7);
			out.put(in);
		}));
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// the speaker takes the audio in real time (16 kHz mono), as a device's does
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (played) { played.write(data, 0, data.length); }
			// 16 kHz mono 16-bit audio is 32000 bytes per second, which is 32 bytes per
			// millisecond. A 3200-byte write therefore sleeps 100 ms.
			try { Thread.sleep(data.length / 32); } catch (InterruptedException e) { }
		};
		// The listener is registered statically, so each use is removed again in finally to keep
		// it from reaching other tests.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			open();
			ImageView play = row(a).findViewById(R.id.play_image);
			play.performClick();
			assertEquals(activity.getDrawable(R.drawable.ic_stop_black_48dp).getConstantState(),
					play.getDrawable().getConstantState());
			await(() -> !fragment.playAudio && played.size() >= 16000 && fragment.playButton.getDrawable()
					.getConstantState() == activity.getDrawable(R.drawable.ic_play_arrow_black_48dp).getConstantState());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		byte[] audio = Files.readAllBytes(new File(a.getAudioFilePath()).toPath());
		// ISO-8859-1 maps each byte to one character, so the strings compare the raw bytes one for
		// one.
		assertEquals(new String(audio, 44, 1024, "ISO-8859-1"), new String(played.toByteArray(), 0, 1024, "ISO-8859-1"));
		played.reset();
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			row(c).findViewById(R.id.play_image).performClick();
			await(() -> !fragment.playAudio && fragment.playButton.getDrawable().getConstantState()
					== activity.getDrawable(R.drawable.ic_play_arrow_black_48dp).getConstantState());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		// Nine full 200-byte payloads is the least allowed. Byte 0 must be 1 and byte 200 must be
		// 2, the first payload bytes of frames 0 and 1, which shows the headers were dropped and
		// the frames kept their order.
		assertTrue(played.size() >= 9 * 200);
		assertEquals(1, played.toByteArray()[0]);
		assertEquals(2, played.toByteArray()[200]);
	}

	/**
	 * A tap on a's row, passing its position as both position and id, must start
	 * EditContainerActivity with currentSessionId set to a's session id.
	 */
	@Test
	public void tapOnARowOpensItInTheEditor() throws Exception {
		RecordSession a = record("a", "Default");
		open();
		int pos = shown().indexOf(a.getLabel());
		fragment.getListView().performItemClick(row(a), pos, pos);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditContainerActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals((int) a.getSessionId(), edit.getIntExtra("currentSessionId", -1));
	}

	/**
	 * Back must finish the list and start RecordContainerActivity.
	 */
	@Test
	public void backReturnsToTheRecordScreen() throws Exception {
		open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(RecordContainerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
