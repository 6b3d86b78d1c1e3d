/*
 * Deletes, on a background thread, every .jpg in the album folder whose name contains the label
 * passed as the first parameter, and asks the media scanner to rescan each deleted path so the
 * gallery drops it.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belneto.clearrecordlite.R;

import java.io.File;

class DeleteJpgFilesTask extends AsyncTask<String, Void, Void> {

    final PlayListFragment fragment;

    DeleteJpgFilesTask(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doInBackground(String... params) {

        File directory = new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name));

        DeleteJpgFilter jpgLabelFilter = new DeleteJpgFilter(this, params);

        File[] files = directory.listFiles(jpgLabelFilter);

        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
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
