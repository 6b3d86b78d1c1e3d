/*
 * Shares one session when its row's share button is tapped. It sets currentRecordSession from the
 * row tag, reads the share-metadata preference into the fragment, and runs ShareSingleSessionTask.
 */
package com.belneto.clearrecordV2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.belneto.clearrecordlite.R;

/* This onClickListener is used to share a single RecordSession*/
class ShareClickListener implements View.OnClickListener {

    final PlayListFragment fragment;

    ShareClickListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(View item) {
        int position = (Integer) item.getTag();
        ListView parentList = fragment.getListView();
        // ShareSingleSessionTask is built from the fragment only, so the session and flag must be
        // set on the fragment before execute.
        fragment.currentRecordSession = (RecordSession) parentList.getItemAtPosition(position);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(fragment.getActivity());
        // The preference defaults to false when it has never been set.
        fragment.mShareMetadata = sharedPref.getBoolean(
                fragment.getString(R.string.PREF_KEY_SHARE_METADATA), false);
        new ShareSingleSessionTask(fragment).execute();
    }
}
