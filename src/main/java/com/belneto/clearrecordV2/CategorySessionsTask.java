/*
 * Loads, on a background thread, the record sessions whose category_id column equals the given
 * category name, then swaps them into the fragment's list adapter on the UI thread. The result
 * passes through the shared field fragment.selectedSession, so onPostExecute shows whatever that
 * field holds, including an earlier result if the query threw.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

class CategorySessionsTask extends AsyncTask<Void, Void, Void> {

    final PlayListFragment fragment;
    final String categoryName;

    CategorySessionsTask(PlayListFragment fragment, String categoryName) {
        this.fragment = fragment;
        this.categoryName = categoryName;
    }

    protected Void doInBackground(Void... params) {

        try {
            QueryBuilder<RecordSession, Integer> qBuilder = fragment.recordSessionDao.queryBuilder();
            qBuilder.where().eq("category_id", categoryName);
            // Passing false to orderBy sorts descending, so the highest session_id comes first.
            qBuilder.orderBy("session_id", false);
            fragment.selectedSession = (ArrayList<RecordSession>) fragment.recordSessionDao.query(qBuilder.prepare());
        } catch (SQLException e) {
            Log.e("PlayListFragment", "Error querying record sessions for a category");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.sessionsToAdapter.clear();
        fragment.sessionsToAdapter.addAll(fragment.selectedSession);
        fragment.adapter.notifyAdapter();
    }
}
