package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;

// This AsyncTask class is to delete an instance of the RecordSession class in the background thread
class DeleteSessionTask extends AsyncTask<Void, Void, Void> {

    final PlayListFragment fragment;

    DeleteSessionTask(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Only the database row for currentRecordSession is removed, so that field must not
            // change before the task runs. A failure is only logged, and the event is still
            // reported.
            fragment.recordSessionDao.delete(fragment.currentRecordSession);
        } catch (SQLException e) {
            Log.e("PlayListFragment", "Error deleting record session from database");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void answer) {

        fragment.mAnalyticsApplication.reportEvent("File deleted");
    }
}
