package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;

/**
 * Saves the fragment's current record session to the database on a background thread, then reports
 * the rename once done.
 */
class RenameSessionTask extends AsyncTask<Void, Void, Void> {

    final PlayListFragment fragment;

    RenameSessionTask(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doInBackground(Void... params) {
        try {
            fragment.recordSessionDao.update(fragment.currentRecordSession);
        } catch (SQLException e) {
            Log.e("PlayListFragment", "Error change in the name of a record session to database");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread and reports even when the update threw, because the exception is
        // only logged.
        fragment.mAnalyticsApplication.reportEvent("File renamed");
    }
}
