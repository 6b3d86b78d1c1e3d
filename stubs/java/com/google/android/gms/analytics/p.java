// Stand-in for Google Analytics' Tracker (shortened name p): no network, hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class p {

	public void a(String screenName) {
	}

	public void a(Map<String, String> hit) {
	}
}
