/*
 * Robolectric tests of the launch path through RecordContainerActivity. Accepting the EULA must
 * close the dialog, reveal the record button, and persist the choice so that a second launch shows
 * no dialog. Refusing must finish the activity without storing anything, so the next launch shows
 * the EULA again. Both tests read dialogs through ShadowAlertDialog.
 */
package com.belneto.clearrecordV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.belneto.clearrecordlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts from its launcher: the EULA on a first run, then the record screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunShowsEulaThenRecordButton() throws Exception {
		Activity activity = LauncherRun.launch().get();
		assertEquals(RecordContainerActivity.class, activity.getClass());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertEquals(app.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the dismissal and the accept handler take effect
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(eula.isShowing());
		assertTrue(activity.findViewById(R.id.record_button).isShown());
		// Clears the recorded dialog, so the null result after the next launch proves that no new
		// dialog was shown.
		ShadowAlertDialog.reset();
		LauncherRun.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingTheEulaClosesTheApp() throws Exception {
		Activity activity = LauncherRun.launch().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Because nothing was stored on refusal, the fresh launch must show the EULA again.
		LauncherRun.launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
