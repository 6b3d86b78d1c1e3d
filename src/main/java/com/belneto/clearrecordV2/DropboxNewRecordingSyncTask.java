/*
 * Uploads a finished recording to the linked Dropbox account off the UI thread, together with a
 * metadata text file describing it. The audio goes to a path named from the service's short file
 * name plus the session format. The audio parameters are then written to a local metaData_ file,
 * uploaded beside the audio, and the local copy removed. Any Dropbox or I/O failure ends the sync
 * and is only logged, and a toast follows in every case.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxException.Unauthorized;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.dropbox.sync.android.DbxPath.InvalidPathException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class DropboxNewRecordingSyncTask extends AsyncTask<String, Void, Void>{
    
    private final RecordScreenFragment fragment;
    
    DropboxNewRecordingSyncTask(RecordScreenFragment recordScreenFragment) {
        fragment = recordScreenFragment;
    }
    
    @Override
    protected Void doInBackground(String... filePaths) {
        DbxFile bFile = null;
        DbxPath path = new DbxPath(
                fragment.recorderService.short_filename+"."+
                        fragment.recordSession.getFormat()); 
        try {
            DbxFileSystem dbxFs;
            dbxFs = DbxFileSystem.forAccount (MyApplication.mDbxAcctMgr
                    .getLinkedAccount());
            // A remote file of the same name is opened instead of created, so syncing again
            // replaces its contents.
            if(!dbxFs.isFile(path)) {
                bFile = dbxFs.create(path);
            }
            else
            {
                bFile = dbxFs.open(path);
            }
            // Passing false asks the library to copy the local recording rather than take
            // ownership of it, so the file stays on the device.
            bFile.writeFromExistingFile(new File (
                    fragment.recordSession.getAudioFilePath()), false);
            bFile.close();
            String fullFileName = "metaData_"+fragment.recorderService.short_filename+".txt";
            String audioParams = Utils.generateAudioParamString(fragment.recordSession);

            /*create the files on the client first*/
            File metaDataFile = new File("/sdcard/ClearRecord", fullFileName);
            FileOutputStream fos;
            try
            {
                fos = new FileOutputStream(metaDataFile);
                // Writes the whole byte array of the parameter string in one call, using the
                // platform default charset.
                fos.write(audioParams.getBytes(), 0,
                        audioParams.getBytes().length);
                fos.close();
            }
            catch (Exception e)
            {
                metaDataFile.delete();//if writing fails delete the file
                e.printStackTrace();
            }
            //At this point, the meta File is created

            DbxFile bMetaFile = null;
            DbxPath metaPath = new DbxPath(fullFileName);

            if(!dbxFs.isFile(metaPath)) {
                bMetaFile = dbxFs.create(metaPath);
            }
            else
            {
                bMetaFile = dbxFs.open(metaPath);
            }

            bMetaFile.writeFromExistingFile(metaDataFile, false);
            bMetaFile.close();
            // The local metadata file is deleted only after a successful upload; an exception
            // before this point leaves it on the device.
            metaDataFile.delete();
        } catch (Unauthorized e) {
            Log.e("RecordScreenFragment", "Unathorized Dropbox access");
        } catch (InvalidPathException e) {
            Log.e("RecordScreenFragment", "Invalid Dropbox file path");
        } catch (DbxException e) {
            Log.e("RecordScreenFragment", "Dropbox exception");
        } catch (IOException e) {
            Log.e("RecordScreenFragment", "IO exception during dropbox sync");
        }

        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        // The toast appears even when the sync failed, because doInBackground catches the Dropbox
        // and I/O errors itself.
        Toast.makeText(fragment.getActivity(), "DEBUG - Synced with Dropbox", Toast.LENGTH_SHORT)
        .show();
    }
}
