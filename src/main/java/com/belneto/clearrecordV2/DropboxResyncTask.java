/*
 * Both constructors delegate to the three-argument one, which fixes the session and the two flags
 * before the task runs; doInBackground ignores its params. The Dropbox names come from the session
 * label: the label itself for the audio, and "metaData_" plus the label without its extension plus
 * ".txt" for the metadata. The metadata is written to /sdcard/ClearRecord first and deleted after
 * the upload. Dropbox and I/O errors are caught and logged by type.
 */
package com.belneto.clearrecordV2;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads the session audio and/or a regenerated metadata file to the linked Dropbox account,
 * depending on the resync flags. From the recordings list only the metadata is uploaded again.
 */
class DropboxResyncTask extends AsyncTask<String, Void, Void>
{

	final RecordSession currentRecordSession;
	final boolean resyncDropboxAudio, resyncDropboxMeta;

	DropboxResyncTask(EditScreenFragment fragment) {
		// Copies the fragment's flags now, so changes to them after construction do not affect
		// this task.
		this(fragment.currentRecordSession, fragment.resyncDropboxAudio, fragment.resyncDropboxMeta);
	}

	DropboxResyncTask(PlayListFragment fragment) {
		this(fragment.currentRecordSession, false, true);
	}

	DropboxResyncTask(RecordSession session, boolean resyncAudio, boolean resyncMeta) {
		currentRecordSession = session;
		resyncDropboxAudio = resyncAudio;
		resyncDropboxMeta = resyncMeta;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		String targetFileTitle = currentRecordSession.getLabel();
		// The label must contain a dot, or lastIndexOf returns -1 and substring throws; "talk.m4a"
		// gives "talk".
		String targetFileNameNoFormat = targetFileTitle.substring(0, targetFileTitle.lastIndexOf("."));
		DbxPath audioPath = new DbxPath(targetFileTitle);

		try
		{
			// Opens the file system for the account linked in MyApplication.mDbxAcctMgr before
			// either upload.
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(MyApplication.mDbxAcctMgr.getLinkedAccount());
			if(resyncDropboxAudio)
			{
				DbxFile audioFile = dbxFs.open(audioPath);
				audioFile.writeFromExistingFile(new File(currentRecordSession.getAudioFilePath()), false);
				audioFile.close();
			}
			if(resyncDropboxMeta)
			{
				String dbxFilename = "metaData_" + targetFileNameNoFormat + ".txt";
				String audioParams = Utils.generateAudioParamString(currentRecordSession);
				File metaDataFile = new File("/sdcard/ClearRecord", dbxFilename);
				try
				{
					FileOutputStream fp = new FileOutputStream(metaDataFile);
					fp.write(audioParams.getBytes(), 0, audioParams.getBytes().length);
					fp.close();
				} catch (Exception e)
				{
					metaDataFile.delete();
					e.printStackTrace();
				}
				DbxPath dbxMetaPath = new DbxPath(dbxFilename);
				DbxFile metaFile = dbxFs.open(dbxMetaPath);
				metaFile.writeFromExistingFile(metaDataFile, false);
				metaFile.close();
				metaDataFile.delete();
			}
			Log.e("EditScreenFragment", "Debug: - Dropbox synced");
		} catch (DbxException.Unauthorized e)
		{
			Log.e("EditScreenFragment", "Unathorized Dropbox access");
		} catch (DbxPath.InvalidPathException e)
		{
			Log.e("EditScreenFragment", "Invalid Dropbox file path");
		} catch (DbxException e)
		{
			Log.e("EditScreenFragment", "Dropbox exception");
		} catch (IOException e)
		{
			Log.e("EditScreenFragment", "IO exception during dropbox sync");
		}

		return null;
	}
}
