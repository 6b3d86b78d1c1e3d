/*
 * Deletes a tag row through the activity's tagDao on a background thread, printing any
 * SQLException. Then, on the UI thread, it makes the edit fragment recompute its tag positions and
 * lowers its tag count by one.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

import java.sql.SQLException;

class TagDeleteTask extends AsyncTask<Void, Void, Void>{
    private final EditContainerActivity activity;
    private final Tag tag;
    TagDeleteTask(EditContainerActivity editActivity, Tag tagToDelete){
        activity = editActivity;
        tag = tagToDelete;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
    	try {
			activity.tagDao.delete(tag);
			activity.tagDao.refresh(tag);
		} catch (SQLException e) {
			e.printStackTrace();
		}

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EditScreenFragment fragment = (EditScreenFragment)activity.getFragmentManager().findFragmentByTag("EditScreenFragment");
        fragment.populateTagPositions();
        fragment.numTags--;

    }
}
