/*
 * Loads every starred record session into the activity's starredSessionList off the UI thread,
 * newest session_id first. Then, on the UI thread, it asks the record-list fragment to show
 * category 0 and closes the drawers.
 */
package com.belneto.clearrecordV2;

import android.app.FragmentManager;
import android.os.AsyncTask;
import android.util.Log;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

class QueryStarredSessionsTask extends AsyncTask<Void, Void, Void> {
    final PlayListActivity activity;

    QueryStarredSessionsTask(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            QueryBuilder<RecordSession, Integer> queryBuilder = activity.recordSessionDao.queryBuilder();
            queryBuilder.where().eq("isStarred", true);
            queryBuilder.orderBy("session_id", false);
            // The query result replaces the list object rather than filling it, so anything
            // holding the old reference keeps the previous contents. If the query fails, the
            // previous list stays in place.
            activity.starredSessionList = (ArrayList) activity.recordSessionDao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Log.e("PlayListActivity", "Error querying record sessions for a category");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        FragmentManager fragmentManager = activity.getFragmentManager();
        ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).onClickCategory(0);
        activity.mDrawerLayout.closeDrawers();
    }
}
