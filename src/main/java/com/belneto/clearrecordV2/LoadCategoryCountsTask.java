/*
 * Counts the stored record sessions of each category in the background while a progress dialog is
 * shown. The counts go into the record-list fragment's categoriesCount, in the same order as the
 * activity's values, and the activity's adapter is attached to its list view once done. The
 * Default entry gets the count of all sessions and is inserted at index 0. Every other category
 * gets the count of sessions whose category_id equals its name.
 */
package com.belneto.clearrecordV2;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Assynch task to load record session of categories and load main fragment
 */
class LoadCategoryCountsTask extends AsyncTask<String, Void, Void> {
    final PlayListActivity activity;
    ProgressDialog asyncDialog;

    LoadCategoryCountsTask(PlayListActivity activity) {
        this.activity = activity;
        // Built in the constructor from the activity context, so that onPreExecute can show it on
        // the UI thread.
        asyncDialog = new ProgressDialog(activity.thisContext);
    }

    @Override
    protected void onPreExecute() {

        asyncDialog.setMessage("Fetching data");

        asyncDialog.show();
        super.onPreExecute();
    }

    /*
        Get the number of record sessions of each category
     */
    @Override
    protected Void doInBackground(String... params) {

        try {
            int categoryCount = activity.values.size();
            List<RecordSession> localList = new ArrayList<RecordSession>();

            for (int i = 0; i < categoryCount; i++) {

                if ((activity.values.get(i)).getName().equals("Default")) {
                    localList = activity.recordSessionDao.queryForAll();
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).categoriesCount.add(0, new Integer(localList.size()));
                } else {
                    QueryBuilder<RecordSession, Integer> queryBuilder = activity.recordSessionDao.queryBuilder();
                    queryBuilder.where().eq("category_id", activity.values.get(i).getName());
                    queryBuilder.orderBy("session_id", false);

                    localList = activity.recordSessionDao.query(queryBuilder.prepare());
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).categoriesCount.add(i, new Integer(localList.size()));
                }

            }

        } catch (SQLException e) {

            // An SQL failure stops the counting for the remaining categories, leaving
            // categoriesCount only partly filled.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        asyncDialog.dismiss();
        activity.listView.setAdapter(activity.adapter);

    }
}
