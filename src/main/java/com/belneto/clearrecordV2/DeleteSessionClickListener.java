/*
 * Confirm action for deleting the fragment's current record session. It deletes the audio file and
 * the session's privacy text file, and triggers a media rescan of the deleted path. It decrements
 * the matching per-category count and the total at index 0, then removes the session from the
 * fragment's lists. Finally it starts a DeleteJpgFilesTask and has the fragment persist the
 * deletion. Playback is switched off and the list and adapter are refreshed at the end.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class DeleteSessionClickListener implements DialogInterface.OnClickListener {
    final PlayListFragment fragment;

    DeleteSessionClickListener(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        File toDelete = new File(fragment.currentRecordSession.getAudioFilePath());
        //For text file
        File textFile = new File(Constants.APP_DATA_PATH + "/PrivateData");
        textFile.mkdirs();
        File privacyFile = new File(textFile, (fragment.currentRecordSession).getLabel() + ".txt");
        if (privacyFile.exists()) {
            privacyFile.delete();
        }

        if (!toDelete.delete()) {
            System.out.println("file not deleted:" + fragment.currentRecordSession.getAudioFilePath());
        }
        // Asks the media scanner to scan the deleted path so the device's media index can reflect
        // the removal.
        fragment.getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(toDelete)));
        int position = 0;
        String recordSessionCategory = (fragment.currentRecordSession).getCategory().getName();
        int categoryCount = ((PlayListActivity) fragment.getActivity()).values.size();
        for (position = 0; position < categoryCount; position++) {
            if (recordSessionCategory.equals((((PlayListActivity) fragment.getActivity()).values.get(position)).getName()))
                break;
        }
        Integer deletedSessionCategorySessionsCount = fragment.categoriesCount.get(position);
        // oldPosition receives the category's count as it was before this decrement.
        fragment.oldPosition = deletedSessionCategorySessionsCount;

        fragment.categoriesCount.set(position, deletedSessionCategorySessionsCount - 1);

        if (position != 0) {

            Integer deletedSessionDefaultCategorySessionsCount = fragment.categoriesCount.get(0);
            fragment.categoriesCount.set(0, deletedSessionDefaultCategorySessionsCount - 1);
        }
        fragment.allSessions.remove(fragment.currentRecordSession);
        fragment.sessionsToAdapter.remove(fragment.currentRecordSession);
        if (fragment.anyCategorySelected)
            fragment.selectedSession.remove(fragment.currentRecordSession);

        if (fragment.isStarredSelected) {
            ((PlayListActivity) fragment.getActivity()).starredSessionList.remove(fragment.currentRecordSession);

        }
        String filename = fragment.currentRecordSession.getLabel();
        // Drops the last four characters of the label, so a label "sample.abc" reaches the task as
        // "sample".
        String fileWithoutTxt = filename.substring(0, filename.length() - 4);
        new DeleteJpgFilesTask(fragment).execute(fileWithoutTxt);
        fragment.persistSessionDelete();

        if (fragment.playAudio) {
            fragment.playAudio = false;
        }

        // Both the list view and the adapter are refreshed, because the session was removed from
        // the lists backing them.
        fragment.getListView().invalidateViews();
        fragment.adapter.notifyAdapter();
    }
}
