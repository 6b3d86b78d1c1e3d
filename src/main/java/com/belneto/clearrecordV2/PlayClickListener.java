/*
 * Starts, stops or switches playback when a row's play button is tapped, using state kept on the
 * shared PlayListFragment. The tapped row's position, taken from the view tag, selects
 * currentRecordSession. The branch depends on two flags: playAudio, meaning something is playing,
 * and isNewPlayStarted, meaning a different row was tapped. The listener opens playFile and
 * playFileDup on the session's audio file, resets fileReadIndex, and starts a QuickPlayThread only
 * when nothing was playing.
 */
package com.belneto.clearrecordV2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belneto.clearrecordlite.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/* This onClickListener starts/stops playback of each RecordSession*/

class PlayClickListener implements View.OnClickListener {

    final PlayListFragment fragment;

    PlayClickListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(View item) {

        Log.e("PlayListFragment", "isAudioPlaying: " + fragment.playAudio);
        Log.e("PlayListFragment", "isNewPlayStarted " + fragment.isNewPlayStarted);
        // The adapter stores the row position as an Integer tag on the clicked view, and this cast
        // depends on that tag being set.
        int position = (Integer) item.getTag();
        // When the tap is on a different row than last time, the old row's icon goes back to play.
        // For example, a tap on row 2 while row 0 plays sets isNewPlayStarted, which sends control
        // to the switch branch below. On the first tap oldView is null, so this step is skipped.
        if (fragment.oldPosition != position && fragment.oldView != null) {
            fragment.isNewPlayStarted = true;
            ImageView imageView = (ImageView) fragment.oldView
                    .findViewById(R.id.play_image);
            imageView.setImageDrawable(fragment.getResources().getDrawable(
                    R.drawable.ic_play_arrow_black_48dp));
        }
        // The tapped view and position are remembered so the next tap can tell a same-row tap from
        // a new-row tap.
        fragment.oldView = item;
        fragment.oldPosition = position;
        ListView parentList = fragment.getListView();
        fragment.currentRecordSession = (RecordSession) parentList.getItemAtPosition(position);

        fragment.playButton = (ImageView) item
                .findViewById(R.id.play_image);
        if (fragment.playAudio) { // if a file is being played
            // A second tap on the playing row stops playback by clearing playAudio and restoring
            // the play icon.
            if (!fragment.isNewPlayStarted) {

                // This part is to stop the currently playing file
                fragment.playAudio = false;
                fragment.getListView().invalidateViews();
                fragment.playButton.setImageDrawable(fragment.getResources().getDrawable(
                        R.drawable.ic_play_arrow_black_48dp));

            } else {
                // This is to stop the old file being played and start the new one
                fragment.playButton.setImageDrawable(fragment.getResources().getDrawable(
                        R.drawable.ic_stop_black_48dp));
                try {
                    // Two separate handles are opened on the same file, so each keeps its own read
                    // position.
                    fragment.playFile = new RandomAccessFile(
                            fragment.currentRecordSession.getAudioFilePath(), "r");
                    fragment.playFileDup = new RandomAccessFile(
                            fragment.currentRecordSession.getAudioFilePath(), "r");
                    // fileLength is the full file size, including any bytes that playFile skips
                    // below.
                    fragment.fileLength = fragment.playFile.length();
                    fragment.playFile.seek(0);
                    fragment.playFileDup.seek(0);
                    // For WAV recordings only playFile skips the first 44 bytes, while playFileDup
                    // stays at offset 0.
                    if (fragment.currentRecordSession.getFormat().equalsIgnoreCase("wav"))
                        fragment.playFile.skipBytes(44);
                } catch (FileNotFoundException e) {
                    Log.e("PlayListFragment", "Playback file not found");
                    // If the file is missing or cannot be seeked, the hosting activity is closed
                    // instead of playing.
                    fragment.getActivity().finish();
                } catch (IOException e) {
                    Log.e("PlayListFragment", "Error seeking playback file");
                    fragment.getActivity().finish();
                }
                fragment.fileReadIndex = 0;
                // Switching rows starts no new thread; only the shared file handles and read index
                // are replaced while playAudio stays true.
                fragment.isNewPlayStarted = false;
                fragment.getListView().invalidateViews();
            }
        } else { // if no file is being played
            // If checkPlayFile returns false, the tap does nothing at all.
            if (fragment.checkPlayFile()) {
                try {
                    fragment.playFile = new RandomAccessFile(
                            fragment.currentRecordSession.getAudioFilePath(), "r");
                    fragment.playFileDup = new RandomAccessFile(
                            fragment.currentRecordSession.getAudioFilePath(), "r");
                    fragment.fileLength = fragment.playFile.length();
                    fragment.playFile.seek(0);
                    if (fragment.currentRecordSession.getFormat().equalsIgnoreCase("wav"))
                        fragment.playFile.skipBytes(44);
                } catch (FileNotFoundException e) {
                    Log.e("PlayListFragment", "Playback file not found");
                    fragment.getActivity().finish();
                } catch (IOException e) {
                    Log.e("PlayListFragment", "Error seeking playback file");
                    fragment.getActivity().finish();
                }
                fragment.fileReadIndex = 0;
                fragment.isNewPlayStarted = false;
                // A thread is started only on this path, and playAudio is set right after it
                // starts.
                new QuickPlayThread(fragment).start();
                fragment.playAudio = true;
                fragment.getListView().invalidateViews();
                fragment.playButton.setImageDrawable(fragment.getResources().getDrawable(
                        R.drawable.ic_stop_black_48dp));
            }
        }
    }
}
