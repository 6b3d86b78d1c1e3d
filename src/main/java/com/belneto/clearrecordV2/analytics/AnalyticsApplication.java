package com.belneto.clearrecordV2.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.i;
import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.n;
import com.google.android.gms.analytics.p;
import com.belneto.clearrecordV2.MyApplication;

public class AnalyticsApplication {

	private String trackingId;
	private Activity mActivity;
	private p mTracker;
	private i mGoogleAnalytics;
	private String screenName;

	public AnalyticsApplication(Activity activity, String name) {
		mActivity = activity;
		if (MyApplication.appFlavour.equals("lite")) {
			trackingId = "";
		} else {
			
			trackingId = "";
		}
		mTracker = this.getDefaultTracker();
		screenName = name;
		mTracker.a(screenName);
		mTracker.a(new n().a());
	}

	synchronized private p getDefaultTracker() {
		if (mTracker == null) {
			mGoogleAnalytics = i.a((Context) mActivity);
			mTracker = mGoogleAnalytics.a(trackingId);
		}
		return mTracker;
	}

	public void reportActivityStart() {
		mGoogleAnalytics.a(mActivity);
	}

	public void reportActivityStop() {
		mGoogleAnalytics.c(mActivity);
	}

	public void reportEvent(String action) {
		mTracker.a(new l()
				.a(screenName).b(action).a());
	}

	public void reportEvent(String action, String label) {
		mTracker.a(new l()
				.a(screenName).b(action).c(label).a());
	}
	
	public void reportEvent(String action, String label, int value) {
		mTracker.a(new l()
				.a(screenName).b(action).c(label).a(value).a());
	}
}
