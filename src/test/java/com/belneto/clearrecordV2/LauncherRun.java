package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the manifest's MAIN/LAUNCHER activity is
 * created, started and resumed, then what its screen shows is printed.
 * Run: mvn -q test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

	/**
	 * The device, as a phone is: its storage mounted at /sdcard, the one folder that the code names
	 * both ways, and a media store of the app's Android versions
	 */
	static void device() {
		// Every call sets the same state again, so tests that share this setup may call it more
		// than once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Registered under the MediaStore authority, so the app's inserts and scans land in this
		// provider and not in Robolectric's empty default.
		Robolectric.setupContentProvider(MediaStoreOfTheDay.class, MediaStore.AUTHORITY);
	}

	/** The media store of the app's Android versions, which takes any audio row with its file path */
	public static class MediaStoreOfTheDay extends ContentProvider {
		/**
		 * This list is static and so shared by every instance; onCreate empties it each time a
		 * provider is set up.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids count from 1, so the third insert returns the given uri with "/3" appended.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** Scanning a file gives back the file's own uri */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Starts, as Android would, the activity that the manifest names MAIN/LAUNCHER, and resumes it */
	static ActivityController<? extends Activity> launch() throws Exception {
		device();
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first match is used. If no activity is marked MAIN/LAUNCHER, get(0) throws.
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		main.setClassName(app, name);
		// setup() runs create, start, postCreate, resume and visible, in that order.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup();
		// Work posted to the main looper while the activity started runs here, so the print shows
		// the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		String name = activity.getClass().getName();
		System.out.println("Activity: " + name);
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	/**
	 * An invisible view is skipped together with its whole subtree. Children print at the same
	 * indent, so the output is flat. A TextView with empty text falls through to the
	 * content-description check.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.isClickable() && view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
