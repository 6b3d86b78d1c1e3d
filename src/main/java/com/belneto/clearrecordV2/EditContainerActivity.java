/*
 * Loads the session whose id arrives in the "currentSessionId" extra and closes at once when it
 * cannot be found. The session's tags fill a drawer list, and on first creation EditScreenFragment
 * is added beside it and reads recordSession from here. Tag dialogs call back into renameTag,
 * deleteTag, persistTagRename and persistTagDeletion, which hand database writes to tasks.
 * updateTagList refills the same list object the adapter holds. The database helper is acquired
 * lazily and released in onDestroy.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Hosts the edit screen beside a drawer listing the session's tags, where a tag can be jumped to,
 * renamed or deleted.
 */
public class EditContainerActivity extends Activity {
	public static final String TAG = "EditContainerActivity";

	DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	View drawerPane;
	ListView mDrawerList;
	View emptyTagList;
	ArrayList<Tag> tagList;
	ArrayAdapter<Tag> tagListAdapter;
	RecordSession recordSession;
	private DatabaseHelper databaseHelper = null;
	Dao<Tag, Integer> tagDao = null;
	Dao<RecordSession, Integer> recordSessionDao = null;
	Context thisContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = this;
		try {
			tagDao = getHelper().getTagDao();
			recordSessionDao = getHelper().getSimpleDataDao();
			// queryForId gives null when no row has the id (including the default -1), and a
			// SQLException leaves recordSession null as well; both cases end in the finish below.
			recordSession = recordSessionDao.queryForId(getIntent().getIntExtra("currentSessionId", -1));
		} catch (SQLException e) {
			Log.e(TAG, "Error loading the session");
		}
		// Without a known session (e.g. an intent with no id) there is nothing to edit.
		if (recordSession == null) {
			finish();
			return;
		}
		setContentView(R.layout.edit_container_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerPane = findViewById(R.id.tag_drawer);
		mDrawerList = (ListView) findViewById(R.id.tag_list);
		emptyTagList = findViewById(R.id.empty_tag_list);
		// The adapter is bound to this same list object, which the tag tasks clear and refill.
		tagList = new ArrayList<Tag>(recordSession.getTags());
		tagListAdapter = new TagListAdapter(this, tagList);
		mDrawerList.setAdapter(tagListAdapter);
		mDrawerList.setOnItemClickListener(new TagDrawerItemClickListener(this));
		mDrawerToggle = new TagDrawerToggle(this, this, mDrawerLayout, R.drawable.ic_action_overflow, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On recreation the fragment manager restores the existing EditScreenFragment, so adding
		// another here would stack a second editor.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.edit_content, new EditScreenFragment(), "EditScreenFragment").commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle is null when onCreate returned early for a missing session.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home icon press to open or close the drawer; any other item
		// falls through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release only when getHelper actually acquired a helper, which keeps OpenHelperManager's
		// usage count balanced.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			tagDao = null;
			recordSessionDao = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a press with the drawer closed leaves the screen,
		// sliding to the right.
		if (mDrawerLayout.isDrawerOpen(drawerPane)) {
			mDrawerLayout.closeDrawer(drawerPane);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
		}
	}

	public void CloseDrawer() {
		if (mDrawerLayout.isDrawerOpen(drawerPane)) {
			mDrawerLayout.closeDrawer(drawerPane);
		}
	}

	/** The drawer is locked shut while the recording is being edited. */
	void enableDrawer(boolean enable) {
		mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle.setDrawerIndicatorEnabled(enable);
	}

	void renameTag(int position) {
		View dialogView = getLayoutInflater().inflate(R.layout.add_tag_dialog, null);
		EditText tagLabel = (EditText) dialogView.findViewById(R.id.newTagLabel);
		// Positions index tagList directly, which matches the drawer rows because the adapter
		// shares this list.
		tagLabel.setText(tagList.get(position).tagName);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tag_rename_title)
				.setView(dialogView)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.setNegativeButton(R.string.alert_dialog_cancel, new CloseDialogClickListener(this))
				.create();
		// OK is wired after show, so a refused name leaves the dialog open.
		dialog.setOnShowListener(new TagRenameDialogShowListener(dialog, new TagRenameClickListener(this, position, tagLabel)));
		dialog.show();
	}

	void deleteTag(int position) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tag_delete_title)
				.setMessage(tagList.get(position).tagName)
				.setPositiveButton(R.string.alert_dialog_ok, new TagDeleteClickListener(this, position))
				.setNegativeButton(R.string.alert_dialog_cancel, new TagDeleteCancelClickListener(this))
				.show();
	}

	void persistTagRename(Tag tag) {
		// The write is handed to TagUpdateTask instead of being done here on the UI thread.
		new TagUpdateTask(this, tag).execute();
	}

	void persistTagDeletion(Tag tag) {
		new TagDeleteTask(this, tag).execute();
	}

	/** Called when the edit screen's session changed or gained a tag. */
	void updateTagList(RecordSession session) {
		recordSession = session;
		// The list is cleared and refilled in place because the adapter holds this exact object;
		// assigning a new list would leave the drawer showing the old tags.
		tagList.clear();
		tagList.addAll(session.getTags());
		tagListAdapter.notifyDataSetChanged();
	}

	private DatabaseHelper getHelper() {
		// Acquired once per activity and released in onDestroy.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
