/*
 * Checks the defaults of the settings screen and the rules for cloud sync and zip import, all
 * through a shared SettingsTest instance. That instance's setup and teardown run around every test
 * here. Tests read the record screen's private fields through SettingsTest.read. Cloud tests
 * inspect the stored preferences afterwards. Zip tests feed paths to a DirectoryPicker and check
 * the session rows and extracted files that result.
 */
package com.belneto.clearrecordV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;

import com.belneto.clearrecordlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the settings, cloud and zip import jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
	/**
	 * One instance per test: setUp and tearDown only forward to it.
	 */
	final SettingsTest t = new SettingsTest();

	@Before
	public void setUp() throws Exception {
		t.setUp();
	}

	@After
	public void tearDown() throws Exception {
		t.tearDown();
	}

	@Test
	public void defaultsAndLiteChecks() throws Exception {
		RecordScreenFragment screen = t.recordScreen();
		assertEquals("aac", SettingsTest.read(screen, "defaultFormat"));
		assertEquals(64, SettingsTest.read(screen, "bitRate"));
		assertEquals("Dictation", SettingsTest.read(screen, "anrPreset"));
		assertEquals(true, SettingsTest.read(screen, "anrEnable"));
		assertEquals("REC", screen.defaultLabel);
		assertEquals("Default", SettingsTest.read(screen, "defaultCategory"));
		assertTrue(MyApplication.enableWifiOnlySync);
		assertFalse(MyApplication.enableDropBoxSync);
		t.openSettings();
		ListPreference rate = t.pref(R.string.PREF_KEY_BIT_RATE);
		assertEquals("64k", rate.getValue());
		assertTrue(rate.isEnabled());
		assertEquals("Dictation mode", ((ListPreference) t.pref(R.string.PREF_KEY_RECORDING_PRESET)).getSummary());
		assertEquals("REC", t.prefs().getString(t.app.getString(R.string.PREF_KEY_DEFAULT_LBL), null));
		assertFalse(t.prefs().getBoolean(t.app.getString(R.string.PREF_KEY_SHARE_METADATA), true));
		assertFalse(t.prefs().getBoolean(t.app.getString(R.string.PREF_KEY_QUICK_RECORD), true));

		// switching noise reduction off asks for nothing
		int dialogs = ShadowDialog.getShownDialogs().size();
		((TwoStatePreference) t.pref(R.string.PREF_KEY_ANR)).setChecked(false);
		SettingsTest.idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		t.back();
		assertEquals(64, SettingsTest.read(screen, "bitRate"));
		assertEquals(false, SettingsTest.read(screen, "anrEnable"));
	}

	@Test
	public void failedCloudListingStoresNothingAndStillLeavesSettings() throws Exception {
		File notAFolder = File.createTempFile("cloud", ".txt");
		// The stub folder points at a plain file, so the cloud listing fails; the file is removed
		// even if enabling throws.
		System.setProperty("dropbox.stub.dir", notAFolder.getPath());
		try {
			t.enableCloudSync();
		} finally {
			notAFolder.delete();
		}
		// After the failure neither the restore count nor the restored flag has been stored.
		assertFalse(t.model().contains(t.app.getString(R.string.PREF_KEY_NUMBER_OF_RESTORE_FILES)));
		assertFalse(t.model().contains(t.app.getString(R.string.PREF_KEY_DATA_RESTORED)));
	}

	@Test
	public void emptyCloudNeedsNoRestore() throws Exception {
		t.enableCloudSync();
		// An empty cloud marks the data as restored and shows no dialog.
		assertTrue(t.model().getBoolean(t.app.getString(R.string.PREF_KEY_DATA_RESTORED), false));
		assertFalse(t.latest() != null && t.latest().isShowing());
	}

	DirectoryPicker picker() {
		// onlyDirs false lets the picker accept files as well as folders.
		return Robolectric.buildActivity(DirectoryPicker.class, new Intent().putExtra("onlyDirs", false)).setup().get();
	}

	@Test
	public void zipImportReadsRatesAndChannelsAndRefusesForeignZips() throws Exception {
		File ext = new File(Environment.getExternalStorageDirectory(), "ClearRecord");
		ext.mkdirs();
		for (String name : new String[]{"w.wav", "c.aac", "Pictures/" + t.id + "w_1.jpg", "Pictures/" + t.id + "c_1.jpg"})
			t.files.add(new File(ext, name.startsWith("P") ? name : t.id + name));
		DirectoryPicker picker = picker();
		picker.createNewSession(t.sharedZip("w", ".wav", SettingsTest.wav(32000, 1, 640)).getPath());
		assertEquals(32000, t.sessions.queryForEq("label", t.id + "w.wav").get(0).getSampleRate());

		// an ADTS frame header: AAC LC, 32 kHz (index 5), two channels
		byte[] adts = {(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | 5 << 2), (byte) (2 << 6), 0, 0x1F, (byte) 0xFC};
		picker.createNewSession(t.sharedZip("c", ".aac", adts).getPath());
		RecordSession aac = t.sessions.queryForEq("label", t.id + "c.aac").get(0);
		assertEquals(32000, aac.getSampleRate());
		assertEquals(2, aac.getNumberOfChannels());

		File foreign = new File(Environment.getExternalStorageDirectory(), t.id + "f.wav.zip");
		t.files.add(foreign);
		// A plain zip holding one WAV entry, made outside the app, must be refused with a toast,
		// leaving no row and no extracted file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(foreign))) {
			out.putNextEntry(new ZipEntry(t.id + "f.wav"));
			out.write(SettingsTest.wav(16000, 1, 320));
		}
		picker.createNewSession(foreign.getPath());
		assertEquals("This file is not created from ClearRecord, cannot be restored", ShadowToast.getTextOfLatestToast());
		assertTrue(t.sessions.queryForEq("label", t.id + "f.wav").isEmpty());
		assertFalse(new File(ext, t.id + "f.wav").exists());
	}
}
