// Stand-in for Google Analytics' HitBuilders (EventBuilder and ScreenViewBuilder).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	// Stand-in for Google Analytics' HitBuilders.EventBuilder.
	public static class EventBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			// Fields use plain keys such as type, unlike the library's parameter keys such as &t.
			hit.put("type", "event");
			return hit;
		}
	}

	// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder.
	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}
}
