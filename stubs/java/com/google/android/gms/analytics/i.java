// Stand-in for Google Analytics' GoogleAnalytics (shortened name i): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class i {

	public static i a(Context context) {
		return new i();
	}

	public p a(String trackingId) {
		return new p();
	}

	public void a(Activity activity) {
	}

	public void c(Activity activity) {
	}
}
