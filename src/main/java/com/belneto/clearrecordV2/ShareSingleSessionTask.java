/*
 * An AsyncTask that PlayListFragment drives. It reads the fragment's mShareMetadata flag and
 * currentRecordSession separately in onPreExecute, doInBackground and onPostExecute, so both must
 * stay unchanged from execute until the chooser opens. The archive work, including the call to the
 * fragment's zip, runs off the main thread. The share chooser is started from onPostExecute on the
 * main thread. In both modes, the offered path is rebuilt from the session label under the
 * ClearRecord folder.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belneto.clearrecordlite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shares the list's current recording. With metadata enabled it zips the audio, matching jpg
 * images, a note file and a metadata file, and deletes the two text files again. Otherwise it
 * sends the audio alone.
 */
class ShareSingleSessionTask extends AsyncTask<String, Void, Void> {

    final PlayListFragment fragment;
    ProgressDialog asyncDialog;

    ShareSingleSessionTask(PlayListFragment fragment) {
        this.fragment = fragment;
        // The dialog is built from the fragment's activity, so the task must be constructed while
        // the fragment is attached.
        asyncDialog = new ProgressDialog(fragment.getActivity());
    }

    @Override
    protected void onPreExecute() {
        if (fragment.mShareMetadata) {
            asyncDialog.setMessage(fragment.getString(R.string.archive_session));
            asyncDialog.show();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        if (fragment.mShareMetadata) {
            RecordSession session = fragment.currentRecordSession;
            String label = session.getLabel();
            // The label carries an extension, and the text files are named from everything before
            // the last dot, so "x.wav" gives "x". A label without a dot makes substring throw.
            String labelNoFormat = label.substring(0, label.lastIndexOf("."));
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.parse(session.getAudioFilePath()));
            // SessionJpgFilter selects this session's pictures in the album folder. listFiles
            // returns null when the folder is missing or unreadable, so no images are added in
            // that case.
            File[] images = new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name))
                    .listFiles(new SessionJpgFilter(null, session));
            if (images != null) {
                for (File image : images) {
                    uris.add(Uri.parse(image.getAbsolutePath()));
                }
            }
            // These files are paired by index with texts below: the note first, then the metadata.
            File[] textFiles = {new File("/sdcard/ClearRecord", "note_" + labelNoFormat + ".txt"),
                    new File("/sdcard/ClearRecord", "metaData_" + labelNoFormat + ".txt")};
            String[] texts = {session.getNote(), Utils.generateAudioParamString(session)};
            for (int i = 0; i < textFiles.length; i++) {
                // A failed write is only logged, and that file's path is left out of the archive
                // while the other file still goes in.
                try {
                    FileOutputStream f = new FileOutputStream(textFiles[i]);
                    f.write(texts[i].getBytes());
                    f.close();
                    uris.add(Uri.parse(textFiles[i].getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The archive name keeps the full label, extension included, so "x.wav" gives
            // "x.wav.zip". onPostExecute rebuilds exactly this name.
            fragment.zip(uris, "/sdcard/ClearRecord/" + label + ".zip");
            // The text files are removed after zipping, so their contents survive only inside the
            // archive.
            for (File textFile : textFiles) {
                textFile.delete();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This is also reached when the dialog was never shown, in which case dismiss does
        // nothing.
        asyncDialog.dismiss();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Without metadata, this path is the shared audio file itself.
        String filePath = "/sdcard/ClearRecord/" + fragment.currentRecordSession.getLabel();
        if (!fragment.mShareMetadata) {
            sendIntent.setType("audio/*");
        } else {
            filePath = filePath + ".zip";
            sendIntent.setType("zip/*");
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        fragment.startActivity(Intent.createChooser(sendIntent, "Send using"));
    }
}
