package com.belneto.clearrecordV2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.belneto.clearrecordlite.R;

/**
 * Hosts the settings screen. Finishing returns to the record screen, which re-reads the settings.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This requires a theme with an action bar, because getActionBar returns null otherwise
		// and these calls would throw.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.darkgrey)));
		// Added under a tag, since AlertDialogFragment reads its target fragment's tag.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment(), "SettingsFragment").commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// This must follow finish so that it sets this activity's exit animation.
			overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
