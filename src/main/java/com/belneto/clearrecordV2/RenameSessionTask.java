package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import com.belneto.clearrecordlite.R;

import java.io.File;
import java.sql.SQLException;

/**
 * Renames the current record session's audio file, its waveform cache and its pictures to the given
 * bare name, saves its new label and path to the database on a background thread, then reports the
 * rename once done.
 */
class RenameSessionTask extends AsyncTask<String, Void, Void> {

    final PlayListFragment fragment;

    RenameSessionTask(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doInBackground(String... params) {
        RecordSession session = fragment.currentRecordSession;
        String label = params[0] + "." + session.getFormat();
        String path = session.getAudioFilePath();
        path = path.substring(0, path.lastIndexOf("/") + 1) + label;
        if (new File(session.getAudioFilePath()).renameTo(new File(path))) {
            String graphs = Constants.APP_DATA_PATH + Constants.GRAPH_DATA_DIRECTORY;
            new File(graphs, session.getLabel() + ".txt").renameTo(new File(graphs, label + ".txt"));
            Utils.renamePictures(new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name)), session.getLabel(), label);
            session.setAudioFilePath(path);
            session.setLabel(label);
        }
        try {
            fragment.recordSessionDao.update(fragment.currentRecordSession);
        } catch (SQLException e) {
            Log.e("PlayListFragment", "Error change in the name of a record session to database");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread and reports even when the update threw, because the exception is
        // only logged.
        fragment.adapter.notifyAdapter();
        fragment.mAnalyticsApplication.reportEvent("File renamed");
    }
}
