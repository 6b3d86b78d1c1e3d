package com.belneto.clearrecordV2;

import android.app.Activity;
import android.os.Bundle;

import com.belneto.clearrecordlite.R;

/**
 * Launcher activity: hosts the record screen and shows the EULA until it is accepted.
 */
public class RecordContainerActivity extends Activity {
	/** The live instance, through which NotificationReceiver reaches the record screen */
	static RecordContainerActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_container);
		// The tag is required: AlertDialogFragment tells the record screen apart by it.
		if (savedInstanceState == null) {
			// Only on first creation. After a restore, the fragment manager brings back the saved
			// fragment, and adding another would duplicate it.
			getFragmentManager().beginTransaction()
					.add(R.id.container, new RecordScreenFragment(), RecordScreenFragment.TAG).commit();
		}
		// Set on every create, so the newest instance is the one reached.
		current = this;
		Eula.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops an older instance destroyed after a newer one from clearing the newer
		// reference.
		if (current == this) {
			current = null;
		}
	}
}
