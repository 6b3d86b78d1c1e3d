/*
 * Handles a choice from a row's popup menu. It sends rename, delete and change-category to
 * fragment methods that act on currentRecordSession, which RowMenuClickListener has already set.
 * Share looks the session up again by the saved position, reads the share-metadata preference, and
 * runs ShareSingleSessionTask.
 */
package com.belneto.clearrecordV2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

class RowMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final RowMenuClickListener rowClick;
    /**
     * The row position captured when the menu opened.
     */
    final int position;

    RowMenuItemClickListener(RowMenuClickListener argRowClick, int argPosition) {
        this.rowClick = argRowClick;
        this.position = argPosition;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled.
        switch (item.getItemId()) {
            case R.id.rename_item:
                rowClick.fragment.renameItem();
                return true;

            case R.id.delete_item:
                rowClick.fragment.deleteDialogFunction();
                return true;

            case R.id.change_category:
                rowClick.fragment.changeCategoryDialogFunction();
                return true;

            case R.id.share_item:
                ListView parentList = rowClick.fragment.getListView();
                // Re-reading the session by position restores the row from menu-open time in case
                // currentRecordSession was changed since.
                rowClick.fragment.currentRecordSession = (RecordSession) parentList
                        .getItemAtPosition(position);
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(rowClick.fragment.getActivity());
                rowClick.fragment.mShareMetadata = sharedPref.getBoolean(
                        rowClick.fragment.getString(R.string.PREF_KEY_SHARE_METADATA), false);
                // isFilesBeingShared is set only on this path; ShareClickListener does not set it.
                rowClick.fragment.isFilesBeingShared = true;
                new ShareSingleSessionTask(rowClick.fragment)
                        .execute();
                return true;

            default:
                // Unknown items return false so other handlers can process them.
                return false;
        }
    }
}
