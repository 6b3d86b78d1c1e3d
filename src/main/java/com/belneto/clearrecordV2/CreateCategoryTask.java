/*
 * Inserts one new category into the database off the UI thread. The activity's category count is
 * incremented only when the insert succeeds; a failure is logged and leaves the count unchanged.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;

class CreateCategoryTask extends AsyncTask<Void, Void, Void> {
    final PlayListActivity activity;
    final Category newCategory;

    CreateCategoryTask(PlayListActivity activity, Category newCategory) {
        this.activity = activity;
        this.newCategory = newCategory;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            activity.categoryDao.create(newCategory);
            activity.categoryCount++;
        } catch (SQLException e) {
            Log.e("PlayListActivity", "Error persisting new category to data base");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }
}
