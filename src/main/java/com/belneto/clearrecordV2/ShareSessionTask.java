/*
 * Prepares a session for sharing, then opens a send chooser. With mShareMetadata set,
 * doInBackground collects the audio path, matching album JPEGs, a note file and a metadata file,
 * and zips them to /sdcard/ClearRecord/<label>.zip for onPostExecute to share. Otherwise no
 * background work is done, and the audio at /sdcard/ClearRecord/<label> is shared.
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

class ShareSessionTask extends AsyncTask<String, Void, Void>
{
	final EditScreenFragment fragment;
	ProgressDialog asyncDialog;

	ShareSessionTask(EditScreenFragment fragment) {
		this.fragment = fragment;
		asyncDialog = new ProgressDialog(fragment.getActivity());
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		if(fragment.mShareMetadata)
		{
			asyncDialog.setMessage(fragment.getString(R.string.archive_session));
			asyncDialog.show();
		}
	}

	@Override
	protected Void doInBackground(String... params)
	{
		if(fragment.mShareMetadata)
		{
			String targetFileTitle = fragment.currentRecordSession.getLabel();
			String targetFileNameNoFormat = targetFileTitle.substring(0, targetFileTitle.lastIndexOf("."));
			String zipPath = "/sdcard/ClearRecord/" + targetFileTitle + ".zip";
			ArrayList<Uri> uris = new ArrayList<Uri>();

			// Entries are paths parsed as Uri without adding a scheme; PlayListFragment.zip
			// receives this list.
			uris.add(Uri.parse(fragment.currentRecordSession.getAudioFilePath()));

			File imageFiles = new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name));
			// listFiles returns null when the album folder is missing or unreadable, which the
			// check below handles.
			File[] images = imageFiles.listFiles(new ShareJpgFilter(this));

			if(images != null)
			{
				for(File jpgLabelFile : images)
				{
					uris.add(Uri.parse(jpgLabelFile.getAbsolutePath()));
				}
			}

			File noteFile = new File("/sdcard/ClearRecord", "note_" + targetFileNameNoFormat + ".txt");
		 	try
			{
				FileOutputStream noteStream = new FileOutputStream(noteFile);
				noteStream.write(fragment.currentRecordSession.getNote().getBytes(), 0, fragment.currentRecordSession.getNote().getBytes().length);
				noteStream.close();
				// The media-scan broadcast, sent again after each delete, keeps the system media
				// index in step with the file.
				fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));
				uris.add(Uri.parse(noteFile.getAbsolutePath()));

			} catch (Exception e)
			{
				// On a write failure the partial note is deleted and left out of the archive.
				noteFile.delete();
				fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));				e.printStackTrace();
			}


			String categoryJson = new com.google.gson.Gson().toJson(fragment.currentRecordSession.getCategory());
			String allTags = "";

			for(Tag tag : fragment.currentRecordSession.getTags())
			{
				// Each tag becomes id#name#duration$, so tag 3 named "Intro" at 1.5 adds
				// "3#Intro#1.5$".
				allTags = allTags.concat(String.valueOf(tag.id)).concat("#").concat(tag.tagName).concat("#").concat(String.valueOf(tag.duration)).concat("$");
			}

			String metaDataString = "";
			// Sections are joined as key-value%, in the order Category, TagsOfSession, BitRate and
			// TotalDuration.
			metaDataString = metaDataString.concat("Category-").concat(categoryJson).concat("%");
			metaDataString = metaDataString.concat("TagsOfSession-").concat(allTags).concat("%");
			metaDataString = metaDataString.concat("BitRate-").concat(String.valueOf(fragment.currentRecordSession.getBitRate())).concat("%");
			metaDataString = metaDataString.concat("TotalDuration-").concat(String.valueOf(fragment.currentRecordSession.getDuration())).concat("%");
			File metaDataFile = new File("/sdcard/ClearRecord", "metaData_" + targetFileNameNoFormat + ".txt");

			try
			{
				FileOutputStream metaDataStream = new FileOutputStream(metaDataFile);
				metaDataStream.write(metaDataString.getBytes(), 0, metaDataString.getBytes().length);
				metaDataStream.close();
				fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(metaDataFile)));
				uris.add(Uri.parse(metaDataFile.getAbsolutePath()));

			} catch (Exception e)
			{
				metaDataFile.delete();
				fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(metaDataFile)));				e.printStackTrace();
			}
			PlayListFragment.zip(uris, zipPath);

			// Only the note is removed after zipping; the metadata file stays in
			// /sdcard/ClearRecord.
			noteFile.delete();
			fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(noteFile)));
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		asyncDialog.dismiss();
		String targetFileTitle = fragment.currentRecordSession.getLabel();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		// The path is built from the label rather than the session's audio path, and the chooser
		// opens with the title "Send using".
		if (!fragment.mShareMetadata)
		{
			String filePath = "/sdcard/ClearRecord/" +  targetFileTitle;
			sendIntent.setType("audio/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		} else
		{
			String filePath = "/sdcard/ClearRecord/" +  targetFileTitle + ".zip";
			sendIntent.setType("zip/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		}
		fragment.startActivity(Intent.createChooser(sendIntent, "Send using"));
	}
}
