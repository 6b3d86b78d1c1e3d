/*
 * Writes a changed tag through the activity's tagDao on a background thread, printing any
 * SQLException.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;

class TagUpdateTask extends AsyncTask<Void, Void, Void>{
    private final EditContainerActivity activity;
    private final Tag selectedTag;
    TagUpdateTask(EditContainerActivity editActivity, Tag tagToUpdate){
        activity = editActivity;
        selectedTag = tagToUpdate;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
    	try {
			activity.tagDao.update(selectedTag);
		} catch (SQLException e) {
			e.printStackTrace();
		}

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Afterwards the drawer's list is rebuilt from the session's tags and the adapter
        // notified, so an edited name appears in the rows.
        activity.tagList.clear();
        activity.tagList.addAll(new ArrayList<Tag>(
        		activity.recordSession.getTags()));
        activity.tagListAdapter.notifyDataSetChanged();
    }

}
