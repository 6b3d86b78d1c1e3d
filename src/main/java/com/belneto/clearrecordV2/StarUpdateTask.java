/*
 * Writes the fragment's currentRecordSession to the database in the background, then reports a
 * star analytics event.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;

class StarUpdateTask extends AsyncTask<Void, Void, Void> {

    final PlayListFragment fragment;

    StarUpdateTask(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A failed update is only logged, and the analytics event is still reported.
            fragment.recordSessionDao.update(fragment.currentRecordSession);

        } catch (SQLException e) {
            Log.e("PlayListFragment", "Error updating starred boolean of record session in database");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void answer) {
        fragment.mAnalyticsApplication.reportEvent("File starred/Unstarred");
    }
}
