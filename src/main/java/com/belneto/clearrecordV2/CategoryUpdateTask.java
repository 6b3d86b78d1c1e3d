/*
 * Saves a session's category change in the background, then refreshes the fragment's lists on the
 * UI thread. doInBackground writes the chosen Category and the fragment's currentRecordSession
 * through the fragment's two DAOs. onPostExecute then updates sessionsToAdapter, selectedSession
 * and allSessions, redraws the list view and reports an analytics event. Both steps read
 * currentRecordSession when they run, so it must not be changed before the task finishes.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

import java.sql.SQLException;

class CategoryUpdateTask extends AsyncTask<Void, Void, Void> {

    final PlayListFragment fragment;
    final Category selectedCategory;

    CategoryUpdateTask(PlayListFragment argFragment, Category argSelectedCategory) {
        this.fragment = argFragment;
        this.selectedCategory = argSelectedCategory;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A SQLException is only printed, and onPostExecute still refreshes the UI as if both
        // writes had succeeded.
        try {
            fragment.categoryDao.update(selectedCategory);
            fragment.recordSessionDao.update(fragment.currentRecordSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void answer) {
        // The session leaves sessionsToAdapter and selectedSession only while anyCategorySelected
        // is set; otherwise it stays in the shown list.
        if (fragment.anyCategorySelected) {
            fragment.sessionsToAdapter.remove(fragment.currentRecordSession);
            fragment.selectedSession.remove(fragment.currentRecordSession);
        }
        // The session must already be in allSessions, because indexOf returns -1 for a missing
        // element and set(-1, …) throws. When present, the slot is refilled with the same object.
        int toBeReplaced = fragment.allSessions.indexOf(fragment.currentRecordSession);
        fragment.allSessions.set(toBeReplaced, fragment.currentRecordSession);
        fragment.getListView().invalidateViews();
        // invalidateViews redraws the visible rows, and notifyAdapter tells the adapter to pick up
        // the list changes made above.
        fragment.adapter.notifyAdapter();

        fragment.mAnalyticsApplication.reportEvent("File category changed");
    }
}
