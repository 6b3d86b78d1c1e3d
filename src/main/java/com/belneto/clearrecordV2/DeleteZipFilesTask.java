/*
 * Deletes, on a background thread, every file ending in .zip directly inside /sdcard/ClearRecord,
 * such as the archives ShareSessionsTask builds there, and sends a media scan broadcast for each
 * deleted path. Subfolders are not searched, and a missing folder yields no files.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

class DeleteZipFilesTask extends AsyncTask<String, Void, Void> {

    final PlayListFragment fragment;

    DeleteZipFilesTask(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doInBackground(String... params) {

        File directory = new File("/sdcard/ClearRecord");

        ZipFileFilter zipFileFilter = new ZipFileFilter(this);

        File[] files = directory.listFiles(zipFileFilter);

        if (files != null) {
            for (File file : files) {
                file.delete();
                fragment.getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
        return null;
    }
}
