package com.belneto.clearrecordV2;

import android.app.Application;

import com.dropbox.sync.android.DbxAccountManager;

/**
 * Application class; holds the app-wide state shared by the screens and services.
 */
public class MyApplication extends Application {
	/** Build flavour: this is the lite app, so the lite limits apply */
	public static final String appFlavour = "lite";
	/** Set from the settings; mDbxAcctMgr is created once sync is enabled */
	static boolean enableDropBoxSync = false;
	/**
	 * Starts true while sync itself starts off. Both are static, so they reset when the process
	 * restarts.
	 */
	static boolean enableWifiOnlySync = true;
	public static DbxAccountManager mDbxAcctMgr;
	/** Session shown in the recordings list, -1 for none */
	static long currentRecordSessionId = -1L;
	static int currentPosition;
}
