/*
 * Counts the current record session's tags on a background thread and stores the count in the
 * fragment's numTags; nothing runs afterwards on the UI thread.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

class TagCountTask extends AsyncTask<Void, Void, Void> {
    final EditScreenFragment fragment;

    TagCountTask(EditScreenFragment editScreenFragment) {
        fragment = editScreenFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.numTags = fragment.currentRecordSession.getTags().size();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
