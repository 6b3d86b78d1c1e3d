// Stand-in for the Dropbox Sync API's DbxAccountManager: no sign-in; linking marks the account linked
// in the app's SharedPreferences and hands RESULT_OK to the caller's onActivityResult.
package com.dropbox.sync.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class DbxAccountManager {

	private final SharedPreferences prefs;

	private DbxAccountManager(Context context) {
		prefs = context.getSharedPreferences("dropbox_stub", Context.MODE_PRIVATE);
	}

	/**
	 * The app key and secret are ignored in this stub.
	 */
	public static DbxAccountManager getInstance(Context appContext, String appKey, String appSecret) {
		return new DbxAccountManager(appContext);
	}

	public boolean hasLinkedAccount() {
		return prefs.getBoolean("linked", false);
	}

	public DbxAccount getLinkedAccount() {
		return hasLinkedAccount() ? new DbxAccount() : null;
	}

	// The result comes back later on the main thread, as it does after the real sign-in screen.
	public void startLink(final Fragment caller, final int requestCode) {
		prefs.edit().putBoolean("linked", true).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				caller.onActivityResult(requestCode, Activity.RESULT_OK, null);
			}
		});
	}
}
