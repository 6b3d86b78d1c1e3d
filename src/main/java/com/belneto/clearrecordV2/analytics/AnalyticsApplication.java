/*
 * Wraps a Google Analytics Tracker for a single screen. The constructor picks a tracking id by app
 * flavour, creates the tracker, sets the screen name and sends one screen-view hit. Every
 * reportEvent overload then sends an event whose category is that screen name. reportActivityStart
 * and reportActivityStop pass activity lifecycle to the GoogleAnalytics instance created along
 * with the tracker.
 */
package com.belneto.clearrecordV2.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belneto.clearrecordV2.MyApplication;

public class AnalyticsApplication {

	private String trackingId;
	private Activity mActivity;
	private Tracker mTracker;
	private GoogleAnalytics mGoogleAnalytics;
	private String screenName;

	public AnalyticsApplication(Activity activity, String name) {
		mActivity = activity;
		if (MyApplication.appFlavour.equals("lite")) {
			trackingId = "";
		} else {
			
			trackingId = "";
		}
		// This must run first, because it also fills mGoogleAnalytics, which both report methods
		// use. mTracker is still null here, so a new tracker is always created.
		mTracker = this.getDefaultTracker();
		screenName = name;
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	synchronized private Tracker getDefaultTracker() {
		if (mTracker == null) {
			mGoogleAnalytics = GoogleAnalytics.getInstance(mActivity);
			mTracker = mGoogleAnalytics.newTracker(trackingId);
		}
		return mTracker;
	}

	public void reportActivityStart() {
		mGoogleAnalytics.reportActivityStart(mActivity);
	}

	public void reportActivityStop() {
		mGoogleAnalytics.reportActivityStop(mActivity);
	}

	public void reportEvent(String action) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(screenName).setAction(action).build());
	}

	public void reportEvent(String action, String label) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(screenName).setAction(action).setLabel(label).build());
	}
	
	public void reportEvent(String action, String label, int value) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(screenName).setAction(action).setLabel(label).setValue(value).build());
	}
}
