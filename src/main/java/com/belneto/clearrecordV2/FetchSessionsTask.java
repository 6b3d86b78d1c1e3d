/*
 * Loads record sessions behind a progress dialog and then builds the fragment's list. onPreExecute
 * shows the dialog on the UI thread. doInBackground fetches both DAOs and, when the first
 * parameter is an empty string, loads every session in reverse query order into
 * fragment.allSessions. onPostExecute clears the category and starred filters and binds a new
 * adapter. With any other parameter, or if the query throws, the list is rebuilt from the
 * allSessions already held.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;

import com.belneto.clearrecordlite.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

class FetchSessionsTask extends AsyncTask<String, Void, Void>
{
    final PlayListFragment fragment;
    ProgressDialog asyncDialog;

    FetchSessionsTask(PlayListFragment fragment) {
        this.fragment = fragment;
        this.asyncDialog = new ProgressDialog(fragment.getActivity());
    }

    @Override
    protected void onPreExecute()
    {
        asyncDialog.setMessage("Fetching data");
        asyncDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params)
    {
        try {
            fragment.recordSessionDao = fragment.getHelper().getSimpleDataDao();
            fragment.categoryDao = fragment.getHelper().getCategoryDao();

            // params[0] must be present; executing with no arguments throws here.
            if(params[0].equals("")) {
                fragment.allSessions = (ArrayList<RecordSession>) fragment.recordSessionDao.queryForAll();
                Collections.reverse(fragment.allSessions);
            }
        } catch (SQLException e) {
            Log.e("PlayListFragment", "Database exception");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.e("PlayListFragment", "Finished fetching record sessions");
        asyncDialog.dismiss();

        fragment.anyCategorySelected = false;
        fragment.isStarredSelected = false;

        fragment.sessionsToAdapter.clear();
        fragment.sessionsToAdapter.addAll(fragment.allSessions);
        // A new adapter is built on every run, backed by sessionsToAdapter, which was just
        // refilled.
        fragment.adapter = fragment.new RecordSessionAdapter(fragment.getActivity(), R.layout.playlist_row_layout, fragment.sessionsToAdapter);
        fragment.setListAdapter(fragment.adapter);
        fragment.getListView().setOnItemClickListener(fragment);
        // Modal multi-choice lets a long press start a contextual action mode, which
        // action_on_multi_select handles.
        fragment.getListView().setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        fragment.getListView().setMultiChoiceModeListener(fragment.action_on_multi_select);
    }
}
