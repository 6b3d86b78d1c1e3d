/*
 * Decides on first use whether recordings backed up on Dropbox need restoring, while a progress
 * dialog is shown. The background step reads ModelPrefsFile and lists the Dropbox root only when
 * the data-restored flag is false and the first-run flag is true. A non-empty listing clears the
 * first-run flag and stores a restore count; an empty one marks data as restored. The dialog is
 * then dismissed and the hosting activity finished, whatever the outcome.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxException.Unauthorized;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.google.gson.Gson;
import com.belneto.clearrecordlite.R;

import java.util.List;

class DropboxRestoreCheckTask extends AsyncTask<String, Void, Void>{

    private boolean dataRestored;
    private List<DbxFileInfo> restoreFileList = null;
    private ProgressDialog asyncDialog;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private final SettingsFragment fragment;
    private String key;

    /**
     * Reads a string resource and builds the dialog from the fragment's activity, so the fragment
     * must be attached when the task is created.
     */
    DropboxRestoreCheckTask(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
        key = fragment.getString(R.string.PREF_KEY_DATA_RESTORED);
        asyncDialog = new ProgressDialog(fragment.getActivity());
    }
    
    @Override
    protected void onPreExecute() {
        asyncDialog.setMessage("Please wait. " +"Checking if you have recordings backed up on Dropbox.");
        asyncDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        prefs = fragment.getActivity().getSharedPreferences("ModelPrefsFile",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        dataRestored = prefs.getBoolean(key, false);
        boolean firstAppRun = prefs.getBoolean(fragment
                .getString(R.string.PREF_KEY_FIRST_APP_RUN), false);
        // Both flags default to false, so with no first-run key stored the listing is skipped.
        if (!dataRestored && firstAppRun) {
            DbxFileSystem dbxFs;
            try {
                dbxFs = DbxFileSystem.forAccount(MyApplication.mDbxAcctMgr
                        .getLinkedAccount());
                DbxPath path = new DbxPath("/");
                // If listFolder throws, restoreFileList stays null and nothing is stored.
                restoreFileList = dbxFs.listFolder(path);

            } catch (Unauthorized e) {
                e.printStackTrace();
            } catch (DbxException e) {
                e.printStackTrace();
            }
            // A failed listing returns without writing any preference, leaving both flags as they
            // were so a later run checks again.
            if (restoreFileList == null)
                return null;
            if (restoreFileList.size() > 0) {
                Gson inGson = new Gson();
                
                editor.putBoolean(
                        fragment.getString(R.string.PREF_KEY_FIRST_APP_RUN), false);
                // Half the entry count matches the two files per recording that
                // DropboxNewRecordingSyncTask uploads. Integer division turns 7 entries into 3.
                editor.putInt(fragment.getString(R.string.PREF_KEY_NUMBER_OF_RESTORE_FILES),restoreFileList.size()/2);
                editor.commit();
            } else {
                editor.putBoolean(fragment.getString(R.string.PREF_KEY_DATA_RESTORED), true);
                editor.commit();
            }
        }

        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        asyncDialog.dismiss();
        fragment.getActivity().finish();
    }
}
