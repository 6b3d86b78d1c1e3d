/*
 * Confirm action for deleting every session in the fragment's multiple selection. For each session
 * it removes the audio file and any privacy text file, and asks the media scanner to rescan the
 * path. It then drops the session from the fragment's in-memory lists, lowers the per-category
 * counts, starts a DeleteJpgFilesTask and deletes the database row. The selection is cleared and
 * the list redrawn once, after the loop.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.sql.SQLException;

class DeleteMultipleClickListener implements DialogInterface.OnClickListener {
    final PlayListFragment fragment;

    DeleteMultipleClickListener(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int numOfDeletes = fragment.multipleSelectedSession.size();
        int count = numOfDeletes;
        int categoryCount = ((PlayListActivity) fragment.getActivity()).values.size();
        //For text file
        File textFile = new File(Constants.APP_DATA_PATH + "/PrivateData");
        // The PrivateData folder holds one label-named .txt file per session, which is removed
        // together with the audio.
        textFile.mkdirs();

        while (count > 0) {
            // numOfDeletes - count walks the selection from index 0 upward: with 3 items, count
            // goes 3, 2, 1 and the indices read are 0, 1, 2.
            RecordSession rs = fragment.multipleSelectedSession.get(numOfDeletes - count);

            File toDelete = new File(rs.getAudioFilePath());
            File privacyFile = new File(textFile, (rs).getLabel() + ".txt");
            if (privacyFile.exists()) {
                privacyFile.delete();
            }
            if (!toDelete.delete()) {
                System.out.println("file not deleted:" + rs.getAudioFilePath());
            }
            fragment.getActivity().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(toDelete)));

            int position = 0;
            fragment.sessionsToAdapter.remove(rs);
            fragment.allSessions.remove(rs);
            if (fragment.anyCategorySelected)
                fragment.selectedSession.remove(rs);

            if (fragment.isStarredSelected) {
                ((PlayListActivity) fragment.getActivity()).starredSessionList.remove(rs);

            }
            String recordSessionCategory = rs.getCategory().getName();

            // Finds the session's category in values by name; that index is also its slot in
            // categoriesCount.
            for (position = 0; position < categoryCount; position++) {
                if (recordSessionCategory.equals((((PlayListActivity) fragment.getActivity()).values.get(position)).getName())) {
                    break;
                }
            }

            Integer deletedSessionCategorySessionsCount = fragment.categoriesCount.get(position);

            fragment.oldPosition = deletedSessionCategorySessionsCount;

            fragment.categoriesCount.set(position, deletedSessionCategorySessionsCount - 1);

            // categoriesCount at 0 holds the total of all sessions, filled from queryForAll in
            // LoadCategoryCountsTask. A session in any other category therefore lowers both its
            // own count and that total.
            if (position != 0) {

                Integer deletedSessionDefaultCategorySessionsCount = fragment.categoriesCount.get(0);
                fragment.categoriesCount.set(0, deletedSessionDefaultCategorySessionsCount - 1);

            }
            // As in the single delete, the last four characters of the label are removed first.
            new DeleteJpgFilesTask(fragment).execute(rs.getLabel().substring(0, rs.getLabel().length() - 4));

            try {
                fragment.recordSessionDao.delete(rs);
            } catch (SQLException e) {
                Log.e("PlayListFragment", "Error deleting record session from database");
            }

            count--;
        }

        fragment.mAnalyticsApplication.reportEvent("Multiple files deleted");
        fragment.multipleSelectedSession.clear();
        fragment.getListView().invalidateViews();
    }
}
