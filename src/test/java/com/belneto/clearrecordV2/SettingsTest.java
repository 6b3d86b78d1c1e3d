/*
 * Robolectric tests that drive the app through its own screens: the record screen is launched, its
 * menu opens the settings, preferences are changed there, and the record screen's private fields
 * are read once it gets the settings result. Other tests switch cloud sync on, restore recordings
 * from a temporary folder that serves as the cloud, record and sync, and import a shared zip
 * through the recordings list and folder picker. Every row and file a test makes carries the
 * per-instance id or is listed in files, so tearDown removes only those. The helpers expect this
 * order: recordScreen, then openSettings, then pref, then back.
 */
package com.belneto.clearrecordV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.widget.CheckBox;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Settings, cloud backup and restore, and zip import, each run from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Folder where restored recordings and metadata are expected to land; paths under it are added
	 * to files so tearDown deletes them.
	 */
	static final File DIR = new File("/sdcard/ClearRecord");
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Unique per test instance, for example "T" followed by the nanosecond clock; it goes into
	 * labels and category names so tearDown can find this run's rows.
	 */
	final String id = "T" + System.nanoTime();
	/**
	 * Files a test wrote or expects the app to write; tearDown deletes them, and File.delete just
	 * returns false for any that never appeared.
	 */
	final List<File> files = new ArrayList<>();
	/**
	 * Temporary folder that serves as the cloud; setUp passes its path through the
	 * dropbox.stub.dir property, which DbxFileSystem.forAccount reads.
	 */
	File cloud;
	Dao<RecordSession, Integer> sessions;
	Dao<Category, Integer> categories;
	Dao<Tag, Integer> tags;
	Activity record;
	/**
	 * Captured by openSettings and used twice: to build SettingsActivity with the same intent and,
	 * in back, to deliver the result to the record screen.
	 */
	IntentForResult toSettings;
	SettingsActivity settings;
	SettingsFragment fragment;

	@Before
	public void setUp() throws Exception {
		LauncherRun.device();
		cloud = Files.createTempDirectory("cloud").toFile();
		// Set before any sync code opens the file system, so cloud reads and writes in this test
		// go to its own temporary folder.
		System.setProperty("dropbox.stub.dir", cloud.getPath());
		// These statics outlive a test in the same JVM, so each test starts with sync off,
		// Wi-Fi-only sync on and no account manager.
		MyApplication.enableDropBoxSync = false;
		MyApplication.enableWifiOnlySync = true;
		MyApplication.mDbxAcctMgr = null;
		// OpenHelperManager counts helper users; the releaseHelper call at the end of tearDown
		// balances this call.
		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		sessions = helper.getSimpleDataDao();
		categories = helper.getCategoryDao();
		tags = helper.getTagDao();
	}

	@After
	public void tearDown() throws Exception {
		for (RecordSession s : sessions.queryForAll())
			if (s.getLabel() != null && s.getLabel().contains(id)) {
				// The session's tags, found through their session_id column, are deleted before
				// the session itself.
				tags.delete(tags.queryForEq("session_id", s));
				sessions.delete(s);
			}
		for (Category c : categories.queryForAll())
			if (c.getName().contains(id))
				categories.delete(c);
		for (File f : files)
			f.delete();
		// The empty 0folder made by the restore test is removed here as well, since File.delete
		// removes empty directories; the cloud folder can be deleted only once it is empty.
		for (File f : cloud.listFiles())
			f.delete();
		cloud.delete();
		OpenHelperManager.releaseHelper();
		// Reset again because enableCloudSync switches sync on.
		MyApplication.enableDropBoxSync = false;
		MyApplication.mDbxAcctMgr = null;
	}

	static void idle() {
		// Runs everything posted to the main looper, such as dialog shows and the onActivityResult
		// that DbxAccountManager.startLink posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(Check done) throws Exception {
		// Polls at most 500 times, sleeping 10 ms and idling the main looper between checks, so
		// background threads and posted work both get time to finish.
		for (int i = 0; i < 500 && !done.ok(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checks once more after the loop, so a condition that never holds fails the test instead
		// of passing silently.
		assertTrue(done.ok());
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	SharedPreferences model() {
		// The app keeps restore state here, such as the restore file count and the restored flag,
		// apart from the default preferences.
		return app.getSharedPreferences("ModelPrefsFile", 0);
	}

	/** The record screen, started from the launcher with the EULA accepted */
	RecordScreenFragment recordScreen() throws Exception {
		record = LauncherRun.launch().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The EULA dialog may be missing or already closed, so it is accepted only when it is
		// actually showing.
		if (eula != null && eula.isShowing())
			eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return (RecordScreenFragment) record.getFragmentManager().findFragmentByTag("RecordScreenFragment");
	}

	/** The record screen's menu opens the settings */
	void openSettings() {
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(record).clickMenuItem(R.id.action_settings));
		toSettings = shadowOf(record).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), toSettings.intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
		// Lets the fragment transaction commit before the fragment is looked up by its tag.
		idle();
		fragment = (SettingsFragment) settings.getFragmentManager().findFragmentByTag("SettingsFragment");
	}

	/** Leaves the settings; the record screen gets its result */
	void back() {
		settings.finish();
		// Robolectric does not send a result back when finish is called, so the record screen's
		// onActivityResult runs only through receiveResult.
		shadowOf(record).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	@SuppressWarnings("unchecked")
	<T extends Preference> T pref(int key) {
		// The cast is unchecked, so asking for the wrong preference type fails with a
		// ClassCastException at the caller's assignment.
		return (T) fragment.findPreference(app.getString(key));
	}

	AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static Object read(Object o, String field) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass would throw NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void eachPreferenceChangesWhatTheRecordScreenUses() throws Exception {
		// The name contains id, so the category appears among the default-category choices and
		// tearDown removes it.
		Category work = new Category(id + "Work", 0);
		categories.create(work);
		RecordScreenFragment screen = recordScreen();
		openSettings();
		ListPreference format = pref(R.string.PREF_KEY_RECORDING_FORMAT), rate = pref(R.string.PREF_KEY_BIT_RATE);
		// The bit-rate choice is enabled only while the format is not wav.
		format.setValue("wav");
		assertFalse(rate.isEnabled());
		format.setValue("aac");
		assertTrue(rate.isEnabled());

		rate.setValue("128k");
		// The 128k choice is refused: the value stays at 64k and a dialog instead offers the full
		// app, whose store page its positive button opens.
		assertEquals("64k", rate.getValue());
		idle();
		AlertDialog premium = latest();
		assertEquals(app.getString(R.string.bitrate_message), message(premium));
		premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("http://market.android.com/details?id=com.belneto.clearrecord",
				shadowOf(settings).getNextStartedActivity().getDataString());
		assertFalse(premium.isShowing());

		ListPreference preset = pref(R.string.PREF_KEY_RECORDING_PRESET);
		preset.setValue("Music");
		assertEquals("Music mode", preset.getSummary());
		TwoStatePreference anr = pref(R.string.PREF_KEY_ANR);
		// Turned off first so that turning it on fires the change and shows the explanation
		// dialog; the negative button only closes it, and anrEnable is still true afterwards.
		anr.setChecked(false);
		anr.setChecked(true);
		assertEquals(app.getString(R.string.anr_message), message(latest()));
		latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		EditTextPreference label = pref(R.string.PREF_KEY_DEFAULT_LBL);
		label.performClick(fragment.getPreferenceScreen());
		idle();
		label.getEditText().setText("bad label!");
		((AlertDialog) label.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A rejected label keeps the dialog open and the stored text at its default, "REC".
		assertTrue(label.getDialog().isShowing());
		assertEquals("REC", label.getText());
		label.getEditText().setText("Talk_1");
		((AlertDialog) label.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Talk_1", prefs().getString(app.getString(R.string.PREF_KEY_DEFAULT_LBL), null));

		ListPreference category = pref(R.string.PREF_KEY_DEFAULT_CAT);
		assertTrue(Arrays.asList(category.getEntryValues()).contains(id + "Work"));
		// Values set here reach the record screen only after back() delivers the result.
		category.setValue(id + "Work");
		((TwoStatePreference) pref(R.string.PREF_KEY_QUICK_RECORD)).setChecked(true);
		((TwoStatePreference) pref(R.string.PREF_KEY_SHARE_METADATA)).setChecked(true);
		back();

		assertEquals("aac", read(screen, "defaultFormat"));
		// The screen holds the rate as a number, 64 from "64k", so the assertion compares boxed
		// Integers.
		assertEquals(64, read(screen, "bitRate"));
		assertEquals("Music", read(screen, "anrPreset"));
		assertEquals(true, read(screen, "anrEnable"));
		assertEquals("Talk_1", screen.defaultLabel);
		assertEquals(id + "Work", read(screen, "defaultCategory"));
		assertEquals(true, read(screen, "enableQuickRecord"));
		assertTrue(prefs().getBoolean(app.getString(R.string.PREF_KEY_SHARE_METADATA), false));
	}

	@Test
	public void tellFriendContactRatingAndAbout() throws Exception {
		recordScreen();
		openSettings();
		((Preference) pref(R.string.PREF_KEY_TELL_FRIEND)).performClick(fragment.getPreferenceScreen());
		// Sharing goes through a chooser, which carries the real ACTION_SEND intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.tell_a_friend), share.getStringExtra(Intent.EXTRA_SUBJECT));

		((Preference) pref(R.string.PREF_KEY_CONTACT_DEVELOPER)).performClick(fragment.getPreferenceScreen());
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// For a mailto URI the scheme-specific part is the address itself.
		assertEquals("feedback@mailhost.example", mail.getData().getSchemeSpecificPart());
		assertEquals(app.getString(R.string.app_name) + " Android V1.0 : Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		((Preference) pref(R.string.PREF_KEY_SUBMIT_RATING)).performClick(fragment.getPreferenceScreen());
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://market.android.com/details?id=com.belneto.clearrecordlite", rate.getDataString());

		((Preference) pref(R.string.PREF_KEY_ABOUT)).performClick(fragment.getPreferenceScreen());
		assertEquals(app.getString(R.string.app_name), shadowOf(latest()).getTitle().toString());
		assertEquals("Version 1.0", message(latest()));
	}

	/** Puts a recording and its metadata into the cloud folder, as the sync writes them */
	String inCloud(String name, String category, Object... tagList) throws Exception {
		// The audio is 64000 bytes of 32 kHz mono 16-bit silence, so one second long; its metadata
		// file is named metaData_ plus id plus name.
		String label = id + name + ".wav";
		Files.write(new File(cloud, label).toPath(), wav(32000, 1, 64000));
		Files.write(new File(cloud, "metaData_" + id + name + ".txt").toPath(), metaData(category, tagList).getBytes());
		// These are the copies a restore is expected to create, listed here so tearDown deletes
		// them.
		files.add(new File(DIR, label));
		files.add(new File(DIR, "metaData_" + id + name + ".txt"));
		return label;
	}

	/** The metadata the app writes (Utils.generateAudioParamString) for a stored session with these tags */
	String metaData(String category, Object... tagList) throws Exception {
		Category c = new Category(category, 0xff00ff00);
		categories.createIfNotExists(c);
		RecordSession src = new RecordSession();
		// files.size() keeps labels apart between calls in one test: the first inCloud gets src0
		// and the second gets src2. The label contains id, so tearDown removes the session and its
		// tags.
		src.setLabel(id + "src" + files.size() + ".wav");
		src.setCaptureDate("January 1, 2026");
		src.setCategory(c);
		src.setBitRate(64);
		src.setDuration(20.5);
		sessions.create(src);
		// tagList is flat name and duration pairs; an odd length throws
		// ArrayIndexOutOfBoundsException, and a duration that is not a Double, such as 3 instead
		// of 3.0, fails the cast.
		for (int i = 0; i < tagList.length; i += 2)
			tags.create(new Tag(src, (String) tagList[i], (Double) tagList[i + 1]));
		// Read back by label so the string is built from the stored row and its stored tags.
		return Utils.generateAudioParamString(sessions.queryForEq("label", src.getLabel()).get(0));
	}

	/** A WAV file: header and silence */
	static byte[] wav(int rate, int channels, int dataBytes) {
		// Zero-filled, so the data after the 44-byte header is silence.
		byte[] b = new byte[44 + dataBytes];
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// Chunk size is the file length minus 8 (36 + data); PCM format 1, byte rate = rate × 2 ×
		// channels for 16-bit samples, so wav(32000, 1, …) gives 64000 bytes per second.
		h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * 2 * channels).putShort((short) (2 * channels))
				.putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
		return b;
	}

	/** Switches cloud sync on in the settings; the stand-in links and the check counts the cloud */
	void enableCloudSync() throws Exception {
		recordScreen();
		openSettings();
		((TwoStatePreference) pref(R.string.PREF_KEY_ENABLE_DROPBOX)).setChecked(true);
		// Linking happens when the switch is turned on, and settings finishes itself afterwards;
		// back() then hands the result to the record screen.
		await(() -> settings.isFinishing());
		back();
	}

	@Test
	public void enableCloudSyncOffersRestoreUntilRefused() throws Exception {
		inCloud("a", "Default");
		enableCloudSync();
		assertTrue(MyApplication.enableDropBoxSync);
		// Only the one audio file is counted, not its metadata file.
		assertEquals(1, model().getInt(app.getString(R.string.PREF_KEY_NUMBER_OF_RESTORE_FILES), 0));
		AlertDialog offer = latest();
		assertTrue(offer.isShowing());
		assertTrue(message(offer).startsWith("You have 1 files backed up."));
		((CheckBox) offer.findViewById(R.id.disableCloudCheck)).setChecked(true);
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(model().getBoolean(app.getString(R.string.PREF_KEY_DATA_RESTORED), false));
		int shown = ShadowDialog.getShownDialogs().size();
		openSettings();
		back();
		// Another round through the settings shows no new dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void cancellingWifiOnlySwitchOffKeepsItOn() throws Exception {
		recordScreen();
		openSettings();
		((TwoStatePreference) pref(R.string.PREF_KEY_ENABLE_WIFI_SYNC)).setChecked(false);
		idle();
		AlertDialog confirm = (AlertDialog) ((AlertDialogFragment) settings.getFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertEquals(app.getString(R.string.alert_dialog_disable_WIFI_sync_message), message(confirm));
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean(app.getString(R.string.PREF_KEY_ENABLE_WIFI_SYNC), false));
		assertTrue(MyApplication.enableWifiOnlySync);
		assertTrue(((TwoStatePreference) pref(R.string.PREF_KEY_ENABLE_WIFI_SYNC)).isChecked());
		((ListPreference) pref(R.string.PREF_KEY_RECORDING_FORMAT)).setValue("wav");
		assertFalse(((Preference) pref(R.string.PREF_KEY_BIT_RATE)).isEnabled());
	}

	@Test
	public void restoreFromTheCloudBringsBackEveryRecordingWithItsMetadata() throws Exception {
		// An empty folder in the cloud; it does not count as a restored file.
		new File(cloud, "0folder").mkdir();
		String a = inCloud("a", id + "Home", "Intro", 12.75, "End", 3.0);
		String b = inCloud("b", "Default");
		enableCloudSync();
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> latest().isShowing() && message(latest()).startsWith("Restored"));
		assertEquals("Restored 2 files from the cloud", message(latest()));
		RecordSession ra = sessions.queryForEq("label", a).get(0);
		assertEquals(id + "Home", ra.getCategory().getName());
		// The restored category is created once, not once per recording or tag.
		assertEquals(1, categories.queryForEq("category_name", id + "Home").size());
		List<String> restored = new ArrayList<>();
		for (Tag t : tags.queryForEq("session_id", ra))
			restored.add(t.tagName + "@" + t.duration);
		// Tags come back as name@duration strings in the order the query returns them.
		assertEquals(Arrays.asList("End@3.0", "Intro@12.75"), restored);
		assertTrue(new File(DIR, a).isFile() && new File(DIR, b).isFile());
		assertEquals(1, sessions.queryForEq("label", b).size());
	}

	/** Records about 2.2 seconds from the record screen and stops */
	File recordAndStop(RecordScreenFragment screen) throws Exception {
		// The service is built directly and registered, so the screen's bindService connects to
		// this instance.
		BelnetoRecorderService service = Robolectric.buildService(BelnetoRecorderService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BelnetoRecorderService.class), service.onBind(null));
		screen.recordButton.performClick();
		idle();
		File audio = new File(service.long_filename);
		files.add(audio);
		// Waits for more than 2.2 × 32000 × 2 = 140800 PCM bytes, which is 2.2 seconds at 32 kHz,
		// mono, 16-bit.
		await(() -> service.getTotalPCMBBytesRecorded() > 2.2 * 32000 * 2);
		screen.stopButton.performClick();
		idle();
		return audio;
	}

	/** The device's network of a type, named as a device names it */
	void network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Lets getTypeName return the given name, as on a device.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
	}

	@Test
	public void syncAfterStopPutsAudioAndMetadataInTheCloudOnlyOnWifi() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// Gives external storage reported block counts: 100000 in total and 50000 free, so the app
		// sees room there.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// commit writes synchronously, before the screen reads these values; the label is id, so
		// tearDown finds the recorded sessions.
		prefs().edit().putString(app.getString(R.string.PREF_KEY_RECORDING_FORMAT), "wav")
				.putString(app.getString(R.string.PREF_KEY_DEFAULT_LBL), id).commit();
		enableCloudSync();
		RecordScreenFragment screen = (RecordScreenFragment) record.getFragmentManager().findFragmentByTag("RecordScreenFragment");
		// Mobile data is connected and Wi-Fi is not, so the first recording must not be uploaded.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
		network(ConnectivityManager.TYPE_WIFI, "WIFI", false);
		File first = recordAndStop(screen);
		// There is nothing to await for an absence, so the check follows a fixed wait and an idle.
		Thread.sleep(300);
		idle();
		assertEquals(0, cloud.list().length);

		network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		File second = recordAndStop(screen);
		String name = second.getName().replace(".wav", "");
		File meta = new File(cloud, "metaData_" + name + ".txt");
		await(() -> meta.isFile());
		assertTrue(Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(cloud, second.getName()).toPath())));
		// Default category, no tags, bit rate 64 and a duration of a little over two seconds.
		assertTrue(new String(Files.readAllBytes(meta.toPath())).matches("Category-\\{\"name\":\"Default\".*%TagsOfSession-%BitRate-64%TotalDuration-2\\.[0-9]+%"));
		// The first recording is not uploaded later, when Wi-Fi comes up.
		assertFalse(new File(cloud, first.getName()).exists());
		assertFalse(new File(DIR, meta.getName()).exists());
	}

	/** A zip as sharing with metadata makes it: audio, picture, note and metadata */
	File sharedZip(String name, String format, byte[] audio) throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), id + name + format + ".zip");
		files.add(zip);
		// try-with-resources closes the stream, which writes the zip's central directory before
		// the import reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			String[] entries = {id + name + format, id + name + "_1.jpg", "note_" + id + name + ".txt", "metaData_" + id + name + ".txt"};
			// One tag, Start at 1.25 seconds, in a category named id plus "Trip".
			byte[][] data = {audio, {1, 2, 3}, ("note of " + name).getBytes(), metaData(id + "Trip", "Start", 1.25).getBytes()};
			for (int i = 0; i < entries.length; i++) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(data[i]);
			}
		}
		return zip;
	}

	/** The recordings list's restore_session menu opens the picker; the item named is clicked */
	void importFromList(String item) {
		PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).create().start().resume().get();
		assertTrue(shadowOf(list).clickMenuItem(R.id.restore_session));
		Intent toPicker = shadowOf(list).getNextStartedActivityForResult().intent;
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, toPicker).setup().get();
		ListView lv = picker.getListView();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			shown.add((String) lv.getAdapter().getItem(i));
		assertTrue(shown.contains("ClearRecord"));
		// indexOf gives -1 for a name that is not listed.
		shadowOf(lv).performItemClick(shown.indexOf(item));
		idle();
		// After the pick, the picker starts the recordings list again.
		assertEquals(PlayListActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importSessionFromSharedZip() throws Exception {
		File zip = sharedZip("z", ".wav", wav(48000, 1, 9600));
		File ext = new File(Environment.getExternalStorageDirectory(), "ClearRecord");
		ext.mkdirs();
		// The import's expected outputs are listed up front so they are deleted even when an
		// assertion fails.
		files.add(new File(ext, id + "z.wav"));
		files.add(new File(ext, app.getString(R.string.album_name) + "/" + id + "z_1.jpg"));
		files.add(new File(ext, id + "y.wav"));
		importFromList(zip.getName());
		RecordSession s = sessions.queryForEq("label", id + "z.wav").get(0);
		assertEquals(new File(ext, id + "z.wav").getPath(), s.getAudioFilePath());
		assertTrue(new File(s.getAudioFilePath()).isFile());
		// Read from the imported WAV header, which says 48000.
		assertEquals(48000, s.getSampleRate());
		// The note comes back with a trailing newline.
		assertEquals("note of z\n", s.getNote());
		assertEquals(id + "Trip", s.getCategory().getName());
		assertTrue(new File(ext, app.getString(R.string.album_name) + "/" + id + "z_1.jpg").isFile());
		List<Tag> t = tags.queryForEq("session_id", s);
		assertEquals(1, t.size());
		assertEquals("Start", t.get(0).tagName);
		assertEquals(1.25, t.get(0).duration, 0);

		byte[] mine = wav(16000, 1, 320);
		// An existing file with the same name as the zip's audio is left unchanged, and no session
		// is made for it.
		Files.write(new File(ext, id + "y.wav").toPath(), mine);
		importFromList(sharedZip("y", ".wav", wav(48000, 1, 9600)).getName());
		assertTrue(Arrays.equals(mine, Files.readAllBytes(new File(ext, id + "y.wav").toPath())));
		assertTrue(sessions.queryForEq("label", id + "y.wav").isEmpty());
	}
}
