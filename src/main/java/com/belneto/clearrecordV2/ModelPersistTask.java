/*
 * Runs the fragment's persistModelObject on a background thread, then reports a "File renamed"
 * analytics event on the UI thread once it returns.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

class ModelPersistTask extends AsyncTask<Void, Void, Void> {
    private final EditScreenFragment fragment;
    ModelPersistTask(EditScreenFragment editScreenFragment){
        fragment = editScreenFragment;
    }
    @Override
    protected Void doInBackground(Void... params) {
        fragment.persistModelObject();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.mAnalyticsApplication.reportEvent("File renamed");
    }
}
