/*
 * Deletes the current record session through the fragment's DAO on a background thread, then
 * reports a deletion event to analytics. A SQLException is only logged, and the event is still
 * reported after a failed delete.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;

/** Task that deletes the current record session from the database */
class DeleteRecordSessionTask extends AsyncTask<Void, Void, Void> {

    final EditScreenFragment fragment;

    DeleteRecordSessionTask(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            fragment.recordSessionDao.delete(fragment.currentRecordSession);
        } catch (SQLException e) {
            Log.e("EditScreenFragment", "Error deleting record session from database");
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        fragment.mAnalyticsApplication.reportEvent("File deleted");
    }
}
