/*
 * Builds the files to share for every session in fragment.multipleSelectedSession and opens the
 * system share chooser with them. Without mShareMetadata, each session's audio file under
 * /sdcard/ClearRecord is shared as it is. With it, each session becomes a zip of its audio, its
 * matching album pictures, a note text file and a metadata text file. doInBackground fills
 * fragment.arrayUri, and onPostExecute sends that list as one ACTION_SEND_MULTIPLE intent, then
 * clears both the selection and the URI list.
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

class ShareSessionsTask extends AsyncTask<String, Void, Void> {

    ProgressDialog asyncDialog;
    final PlayListFragment fragment;

    ShareSessionsTask(PlayListFragment fragment) {
        this.fragment = fragment;
        this.asyncDialog = new ProgressDialog(fragment.getActivity());
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The list is cleared first so that URIs from an earlier share cannot reach this intent.
        fragment.arrayUri.clear();
        // The progress dialog appears only when archives are built; onPostExecute dismisses it
        // either way.
        if(fragment.mShareMetadata) {
            asyncDialog.setMessage("Archiving record session");
            asyncDialog.show();
        }
    }

    @Override
    protected Void doInBackground(String... params)
    {
        int numberOfTimesLeft = fragment.multipleSelectedSession.size();
        int toMultipleDownloadIndex = numberOfTimesLeft;
        while (numberOfTimesLeft > 0) {
            // toMultipleDownloadIndex minus numberOfTimesLeft counts up from 0: with three
            // sessions the loop visits index 0, then 1, then 2.
            RecordSession temp = fragment.multipleSelectedSession.get(toMultipleDownloadIndex - numberOfTimesLeft);
            Uri uri;
            String audioFile = temp.getLabel();
            if (!fragment.mShareMetadata) {
                uri = Uri.fromFile(new File("/sdcard/ClearRecord/" + audioFile));
                fragment.arrayUri.add(uri);
            } else {
                // The label without its final extension names the temporary text files, so
                // "talk.wav" gives note_talk.txt and metaData_talk.txt, while the archive keeps
                // the full label as talk.wav.zip.
                String updatedAudioFile = audioFile.substring(0, audioFile.lastIndexOf("."));
                ZipNameFilter nameFilter = new ZipNameFilter(this);
                audioFile = "/sdcard/ClearRecord/" + audioFile + ".zip";
                ArrayList<Uri> filesToZip = new ArrayList<Uri>();
                filesToZip.add(Uri.parse(temp.getAudioFilePath()));
                File pics = new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name));
                SessionJpgFilter jpgFilter = new SessionJpgFilter(this, temp);
                // listFiles returns null if the album folder is missing, and then only the audio
                // and text files are zipped.
                File[] allPics = pics.listFiles(jpgFilter);
                if (null != allPics) {
                    for (File pic : allPics) {
                        filesToZip.add(Uri.parse(pic.getAbsolutePath()));
                    }
                }
                //Add notes file
                File noteFile = new File("/sdcard/ClearRecord", "note_" + updatedAudioFile + ".txt");
                FileOutputStream noteFileOutput;
                try {
                    noteFileOutput = new FileOutputStream(noteFile);
                    noteFileOutput.write(temp.getNote().getBytes(), 0, temp.getNote().getBytes().length);
                    noteFileOutput.close();
                    fragment.getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));
                    filesToZip.add(Uri.parse(noteFile.getAbsolutePath()));
                } catch (Exception e) {
                    noteFile.delete();
                    fragment.getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));
                    e.printStackTrace();
                }
                //Add metaData file
                String metaDataForSharing = Utils.generateAudioParamString(temp);

                File noteFileMetaData = new File("/sdcard/ClearRecord", "metaData_" + updatedAudioFile + ".txt");
                try {
                    noteFileOutput = new FileOutputStream(noteFileMetaData);
                    noteFileOutput.write(metaDataForSharing.getBytes(), 0, metaDataForSharing.getBytes().length);
                    noteFileOutput.close();
                    fragment.getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFileMetaData)));
                    filesToZip.add(Uri.parse(noteFileMetaData.getAbsolutePath()));
                } catch (Exception e) {
                    noteFileMetaData.delete();
                    fragment.getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFileMetaData)));
                    e.printStackTrace();
                }
                // The text files exist only to be zipped, so they are deleted right after zip
                // returns and the scanner is told, which keeps them out of the media store.
                fragment.zip(filesToZip, audioFile);

                noteFile.delete();
                fragment.getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));
                noteFileMetaData.delete();
                fragment.getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFileMetaData)));
                //Add uri to shared
                uri = Uri.fromFile(new File(audioFile));
                fragment.arrayUri.add(uri);
            }
            fragment.mAnalyticsApplication.reportEvent("Multiple files share clicked");
            numberOfTimesLeft--;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        asyncDialog.dismiss();
        fragment.multipleSelectedSession.clear();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The MIME type follows the same mShareMetadata switch as doInBackground, so receivers see
        // either audio or archive content.
        if (!fragment.mShareMetadata) {
            shareIntent.setType("audio/*");
        } else {
            shareIntent.setType("zip/*");
        }
        fragment.isFilesBeingShared = true;
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fragment.arrayUri);
        fragment.startActivity(Intent.createChooser(shareIntent, "Send using"));
        fragment.arrayUri.clear();
    }
}
