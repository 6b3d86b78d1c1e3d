/*
 * Runs as an AsyncTask. The constructor snapshots the session's tags and duration. onPreExecute
 * shows a progress dialog. doInBackground builds the edited file from the fragment's trim or cut
 * fields and then updates or replaces fragment.currentRecordSession. onPostExecute restores the
 * edit screen's buttons and label on the UI thread. The task reads and writes many
 * EditScreenFragment fields directly, so the fragment must stay set up for the whole run. File and
 * database errors are logged rather than thrown, so onPostExecute still runs after them.
 */
package com.belneto.clearrecordV2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes the edited PCM of a WAV file to a sibling "_temp" file, gives it a WAV header, then
 * either replaces the original or saves the result as a new record session. params[0] is the
 * source file path, params[1] the target path.
 */
class AudioEditSaveTask  extends AsyncTask<String, Void, Void>
{

	final EditScreenFragment fragment;
	ProgressDialog asyncDialog;
	ArrayList<Tag> oldTagList;
	/**
	 * Set to true only in the new-file branch, and always before updateTagPositionsPostEdit
	 * receives it.
	 */
	boolean newFileCreated = false;
	double oldDuration;

	AudioEditSaveTask(EditScreenFragment fragment) {
		this.fragment = fragment;
		asyncDialog = new ProgressDialog(fragment.getActivity());
		// Taken here, before doInBackground overwrites the session's duration, so tag
		// repositioning can compare against the pre-edit length.
		oldTagList = new ArrayList<>(fragment.currentRecordSession.getTags());
		oldDuration = fragment.currentRecordSession.getDuration();
	}

	protected void onPreExecute() {
		asyncDialog.setMessage("Saving");
		asyncDialog.show();
		Log.e("EditScreenFragment", "Saving....");
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params)
	{
		try
		{

			// Counts data bytes written after the header; it sizes the header and sets the new
			// duration and fileLength.
			int totalPCMRead = 0;
			RandomAccessFile origRAFile = new RandomAccessFile(params[0], "r");
			RandomAccessFile tempRAFile = new RandomAccessFile(params[0] + "_temp", "rw");
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// Leave room for the 44-byte WAV header
			tempRAFile.seek(44);

			// Trim keeps only the range that starts at trimStartPoint, reading blocks of up to
			// 1024 bytes until trimAudioLength bytes have been copied.
			if(fragment.isTrimMode)
			{
				origRAFile.seek(fragment.trimStartPoint);
				while(totalPCMRead < fragment.trimAudioLength)
				{
					// Each read asks for no more than the bytes still owed, so with
					// trimAudioLength 2500 the reads are 1024, 1024, then 452.
					bytesRead = origRAFile.read(buffer, 0, (int) Math.min(buffer.length, fragment.trimAudioLength - totalPCMRead));
					totalPCMRead += bytesRead;
					tempRAFile.write(buffer, 0, bytesRead);
				}
			}

			// Cut copies the audio after the source's header up to cutStartPoint, skips
			// cutAudioLength bytes, then copies the rest of the file.
			if(fragment.isCutMode)
			{
				origRAFile.seek(44);
				while(44 + totalPCMRead < fragment.cutStartPoint)
				{
					// The bound is an absolute file offset, so the 44 header bytes are taken off;
					// with cutStartPoint 3000 the copy stops after 2956 data bytes.
					bytesRead = origRAFile.read(buffer, 0, (int) Math.min(buffer.length, fragment.cutStartPoint - 44 - totalPCMRead));
					totalPCMRead += bytesRead;
					tempRAFile.write(buffer, 0, bytesRead);
				}
				// Jumps past the removed range; the rest is copied until read returns -1 at end of
				// file.
				origRAFile.seek(fragment.cutStartPoint + fragment.cutAudioLength);
				while((bytesRead = origRAFile.read(buffer)) != -1)
				{
					totalPCMRead += bytesRead;
					tempRAFile.write(buffer, 0, bytesRead);
				}
			}

			origRAFile.close();
			// The WAV header goes in the room left at the start, its sizes from the data copied
			fragment.addWavHeader(tempRAFile, fragment.currentRecordSession.getSampleRate(), totalPCMRead);

			tempRAFile.close();

			// Treats one second as sampleRate*2 bytes, so 88200 bytes at 44100 Hz gives 1.0.
			double editedDuration = ((double)totalPCMRead/(fragment.currentRecordSession.getSampleRate()*2));
			BigDecimal bigDecimal = new BigDecimal(editedDuration);
			// Rounds to two decimals for the stored duration, for example 2.3456 becomes 2.35; the
			// string form below uses the unrounded value.
			bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);

			String newRecordtitle = "";
			// Keeps the text after the last slash, so "/sdcard/ClearRecord/a.wav" gives "a.wav";
			// with no slash, lastIndexOf is -1 and the whole path is kept.
			int lastIndexSlash = params[1].lastIndexOf("/");
			newRecordtitle = params[1].substring(lastIndexSlash+1, params[1].length());

			// Saves in place when the target is the source itself or the session's current audio
			// file; any other target makes a new session row.
			if(params[0].equals(params[1]) || fragment.currentRecordSession.getAudioFilePath().equals(params[1]))
			{
				//Saving into existing file
				fragment.currentRecordSession.setDuration(bigDecimal.doubleValue());
				fragment.currentRecordSession.setDurationInString((Utils.timeToString(editedDuration)));
				fragment.updateTagPositionsPostEdit(oldDuration, oldTagList, newFileCreated);
				fragment.recordDuration = fragment.currentRecordSession.getDurationInString();
				// Equals the written file's size, 44 header bytes plus data, less 8.
				fragment.fileLength = totalPCMRead + 36;
				// Deleting and then renaming swaps the temp file into the source path; each
				// failure is only logged and the save carries on.
				if(!new File(params[0]).delete())
					Log.e("EditScreenFragment", "Error deleting edited file");
				if(!(new File(params[0] + "_temp")).renameTo(new File(params[0])))
					Log.e("EditScreenFragment", "Error renaming edited file");
				fragment.persistModelObject();
				// For non-WAV sessions the rebuilt PCM is encoded from tempDecodedFilePath into
				// the session's audio path, and reencodeFile is cleared first.
				if(!fragment.isWav)
				{
					fragment.reencodeFile = false;
					Utils.encodeDataFromFile(fragment.sampleRate, fragment.tempDecodedFilePath, fragment.currentRecordSession.getAudioFilePath());
				}
				// DropboxResyncTask's EditScreenFragment constructor reads both flags, so the next
				// resync uploads the audio and the metadata again.
				fragment.resyncDropboxAudio = true;
				fragment.resyncDropboxMeta = true;
			}
			else
			{
				//Saving as new file
				String savedOnDate = (new SimpleDateFormat("MMMM d, y").format(new Date()));
				ArrayList<Tag> storedTagsList = new ArrayList<>(fragment.currentRecordSession.getTags());

				// A WAV result is moved straight to the target path; for other formats the edited
				// PCM replaces the source and is encoded to the target further down.
				if(fragment.isWav)
				{
					if(!(new File(params[0] + "_temp")).renameTo(new File(params[1])))
						Log.e("EditScreenFragment", "Error renaming edited file");
					newFileCreated = true;
				}
				else
				{
					if(!(new File(params[0]).delete()))
						Log.e("EditScreenFragment", "Error deleting edited file");
					if(!(new File(params[0] + "_temp")).renameTo(new File(params[0])))
						Log.e("EditScreenFragment", "Error renaming edited file");
					if(!params[1].equals(fragment.currentRecordSession.getAudioFilePath()))
						newFileCreated = true;
				}
				// Only sample rate, bit rate, category, format and channel count carry over; the
				// other fields are set below from the edit.
				RecordSession newRecordSession = new RecordSession();
				newRecordSession.setSampleRate(fragment.currentRecordSession.getSampleRate());
				newRecordSession.setBitRate(fragment.currentRecordSession.getBitRate());
				newRecordSession.setCategory(fragment.currentRecordSession.getCategory());
				newRecordSession.setFormat(fragment.currentRecordSession.getFormat());
				newRecordSession.setNumberOfChannels(fragment.currentRecordSession.getNumberOfChannels());
				fragment.currentRecordSession = newRecordSession;
				fragment.currentRecordSession.setDuration(bigDecimal.doubleValue());
				fragment.currentRecordSession.setDurationInString((Utils.timeToString(editedDuration)));
				fragment.currentRecordSession.setAudioFilePath(params[1]);
				fragment.currentRecordSession.setLabel(newRecordtitle);
				fragment.currentRecordSession.setCaptureDate(savedOnDate);
				try
				{
					// Inserts the new session; a failure is only logged, and refresh below reloads
					// the row from the database.
					fragment.recordSessionDao.create(fragment.currentRecordSession);
				} catch (SQLException e)
				{
					Log.e("EditScreenFragment", "Exception storing edited record session to dataBase");
				}
				fragment.updateTagPositionsPostEdit(oldDuration, oldTagList, newFileCreated);
				fragment.recordDuration = fragment.currentRecordSession.getDurationInString();
				fragment.fileLength = totalPCMRead + 36;
				try
				{
					fragment.recordSessionDao.refresh(fragment.currentRecordSession);
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
				if(!fragment.isWav)
				{
					fragment.reencodeFile = false;
					// The audio path was set to params[1] above, so the encoded output goes to the
					// chosen target.
					Utils.encodeDataFromFile(fragment.sampleRate, fragment.tempDecodedFilePath, fragment.currentRecordSession.getAudioFilePath());
				}
			}
			// Runs after either branch, so it holds the id of the updated or newly created
			// session.
			MyApplication.currentRecordSessionId = fragment.currentRecordSession.getSessionId();

		} catch (FileNotFoundException e1)
		{
			Log.e("EditScreenFragment", "Error saving edited audio");
		} catch (IOException e)
		{
			Log.e("EditScreenFragment", "Error saving edited audio");
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread even after a logged error; it clears needsSave, dims the save
		// button to 0.5 and re-enables trim and cut.
		Log.e("EditScreenFragment", "Finished writing audio file");
		((EditContainerActivity)fragment.getActivity()).updateTagList(fragment.currentRecordSession);
		fragment.needsSave = false;
		fragment.saveButton.setAlpha(0.5f);
		fragment.trimAudioButton.setEnabled(true);
		fragment.trimAudioButton.setAlpha(1.0f);
		fragment.cutAudioButton.setEnabled(true);
		fragment.cutAudioButton.setAlpha(1.0f);
		fragment.recordLabelText.setText(fragment.currentRecordSession.getLabel());
		asyncDialog.dismiss();
		fragment.playDurationText.post(fragment.updateDurationTimer);
		fragment.undoButton.callOnClick();
	}
}
