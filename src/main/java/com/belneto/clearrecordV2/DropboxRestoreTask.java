/*
 * Background task that copies recordings from the root of the linked Dropbox account to local
 * storage and rebuilds their database rows. onPreExecute shows a progress dialog, then
 * doInBackground makes sure a Default category exists. For each .aac or .wav file it downloads the
 * audio if it is missing locally, downloads the matching metaData_<name>.txt, and merges both into
 * a RecordSession through the fragment. onPostExecute reports restoreCount, the sum of updated
 * rows. Any Dropbox, IO or other exception ends the loop and is only logged, so the count covers
 * only the files handled before it.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class DropboxRestoreTask extends AsyncTask<String, Void, Void> {
	final RecordScreenFragment fragment;
	/**
	 * Number of session rows updated by the restore; written on the background thread and read in
	 * onPostExecute, which AsyncTask runs after doInBackground returns.
	 */
	int restoreCount = 0;
	ProgressDialog asyncDialog;
	
	DropboxRestoreTask(RecordScreenFragment rsf)
	{
		fragment = rsf;
		// Built in the constructor, so getActivity must return an activity when the task is
		// created.
		asyncDialog =
                new ProgressDialog(fragment.getActivity());
	}
	
	@Override
	protected void onPreExecute() {
		asyncDialog.setMessage("Please wait."+
                "Fetching recordings from Dropbox.");
      //show dialog
		asyncDialog.show();
        
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		
		// If Default category doesn't exist, create it
		try {
			// Looks up categories by name, and an empty result means none exists; a database error
			// is only printed, and the restore still continues.
			ArrayList<Category> categories = (ArrayList<Category>) fragment.categoryDao.queryForEq("category_name", "Default");
			if (categories.size() == 0) {
				Category defaultCategory = new Category("Default");
				fragment.categoryDao.create(defaultCategory);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		com.google.gson.Gson gson = new com.google.gson.Gson();
		SharedPreferences modelPrefs = fragment.getActivity().getSharedPreferences("ModelPrefsFile", Context.MODE_PRIVATE);


		Type fileInfoListType = new com.google.gson.reflect.TypeToken<List<DbxFileInfo>>() {}.getType();

		try {
			DbxFile dropboxAudioFile = null;
			FileChannel src=null, dst=null;
			DbxFileSystem dbxFs = DbxFileSystem
					.forAccount(MyApplication.mDbxAcctMgr.getLinkedAccount());
			// Lists only the direct children of the Dropbox root; entries inside subfolders are
			// not visited.
			List<DbxFileInfo> addedFiles = dbxFs.listFolder(new DbxPath("/"));
		
			for(int j = 0, length = addedFiles.size(); j < length; j++) {
				DbxFileInfo file = addedFiles.get(j);
				
				DbxPath path = file.path;
				if(!dbxFs.isFile(path)) {
					// A non-file entry is skipped.
					continue;
				}
				
				// Any path that contains .aac or .wav passes, not only names that end with those
				// extensions.
				if((path.toString()).contains(".aac") || (path.toString()).contains(".wav")) {
					
					RecordSession record = new RecordSession();
					
					File newFile = null;
					newFile = new File("/sdcard/ClearRecord", (path.getParent()) + "/" + (path.getName()));
					// An existing local file is neither downloaded nor given a new session, so
					// recordings already on the device are not copied again.
					if(!newFile.exists()) {
						dropboxAudioFile = dbxFs.open(path);
						src = dropboxAudioFile.getReadStream().getChannel();
						dst = new FileOutputStream(newFile).getChannel();
						dst.transferFrom(src, 0, src.size());
						// The session is built from the local path plus the Dropbox entry's
						// modified time and size.
						record = fragment.createSessionWithAudio(record, newFile.getAbsolutePath(), addedFiles.get(j).modifiedTime, addedFiles.get(j).size);
					}
					// the audio file is only opened when it is not already stored locally
					if (src != null) src.close();
					if (dropboxAudioFile != null) dropboxAudioFile.close();
					if (dst != null) dst.close();
					// Resetting to null means the checks above only close what the next iteration
					// actually opened.
					src = null;
					dropboxAudioFile = null;
					dst = null;
					
					// get the metadata file
					String fileName = (path.getName()).substring(0, (path.getName()).lastIndexOf("."));
					// The metadata name drops the last extension: rec1.aac gives
					// metaData_rec1.txt.
					String metaFileName = "metaData_" + fileName + ".txt";
					
					DbxPath metaFilepath = new DbxPath(metaFileName);
					// If opening the metadata file throws, the catch blocks below end the whole
					// restore loop.
					DbxFile metaFile = dbxFs.open(metaFilepath);
					File tempFile = new File("/sdcard/ClearRecord", (metaFilepath.getParent()) + "/" + metaFileName);
					src = metaFile.getReadStream().getChannel();
					dst = new FileOutputStream(tempFile).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					
					String metaDataString = Utils.readFile(tempFile.getAbsolutePath());
					
					// addMetaData fills in the session built above, or a fresh RecordSession when
					// the audio was already local.
					record = fragment.addMetaData(record, metaDataString);
					
					// update runs even for a session never created through createSessionWithAudio; it
					// then changes no row, and the file is not counted as restored.
					restoreCount += fragment.recordSessionDao.update(record);
				}
			}
			// shutDown is reached only when the loop completes without an exception.
			dbxFs.shutDown();
			
		} catch (DbxException.Unauthorized e) {
			Log.e("RecordScreenFragment", "Unathorized Dropbox access");
		} catch (DbxPath.InvalidPathException e) {
			Log.e("RecordScreenFragment", "Invalid Dropbox file path");
		} catch (DbxException e) {
			Log.e("RecordScreenFragment", "Dropbox exception");
		} catch (IOException e) {
			Log.e("RecordScreenFragment", "IO exception during dropbox sync");
		} catch (Exception e) {
			Log.e("RecordScreenFragment", "Exception during dropbox sync");
		}

		return null;
	}
	
	@Override
    protected void onPostExecute(final Void results) {
        // Runs on the UI thread after doInBackground returns, including after a logged failure, so
        // the summary appears even when the restore stopped part way.
        asyncDialog.dismiss();
        
        // report how many files were restored
        AlertDialog.Builder adb = new AlertDialog.Builder(fragment.getActivity());
        adb.setTitle("Restore data from the cloud");
        adb.setMessage("Restored "+restoreCount+" files from the cloud");
        adb.setPositiveButton(fragment.getString(android.R.string.ok), new DismissDialogClickListener(this));
        AlertDialog restoreAlertDialog = adb.create();
        restoreAlertDialog.show();
        
    }

}
