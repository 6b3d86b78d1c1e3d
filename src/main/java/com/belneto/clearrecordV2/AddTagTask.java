/*
 * Adds a tag to the current record session's tag list on a background thread, then refreshes the
 * tag list on the UI thread; the fragment's activity must be an EditContainerActivity or the cast
 * fails.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;

/** Task that adds a tag to the current record session's tag list */
class AddTagTask extends AsyncTask<Void, Void, Void> {

    final EditScreenFragment fragment;
    final Tag tag;

    AddTagTask(EditScreenFragment fragment, Tag tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.currentRecordSession.getTags().add(tag);
        return null;
    }

    protected void onPostExecute(Void result) {
        ((EditContainerActivity) fragment.getActivity()).updateTagList(fragment.currentRecordSession);
    }
}
