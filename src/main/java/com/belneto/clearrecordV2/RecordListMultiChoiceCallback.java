/*
 * Drives the list's multi-select action mode, keeping the selection state in the fragment in step
 * with the checked rows. Entering the mode stops playback, resets the counters and inflates the
 * contextual menu. Each check toggle updates selectedBoolList, selectedItemCount,
 * multipleSelectedSession and the adapter's highlight, and the title shows the count. Menu items
 * run delete-all, select-all or share-all, and leaving the mode clears all selection state.
 */
package com.belneto.clearrecordV2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.belneto.clearrecordlite.R;

class RecordListMultiChoiceCallback implements AbsListView.MultiChoiceModeListener {

    final PlayListFragment fragment;

    RecordListMultiChoiceCallback(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        // Leaving the mode clears the adapter highlights, the per-position map, the select-all
        // flag and the count. multipleSelectedSession is not cleared here; it is cleared again
        // when the mode starts.
        fragment.adapter.clearSelection();
        fragment.selectedBoolList.clear();
        fragment.isSelectAllSelected = false;
        fragment.selectedItemCount = 0;
        fragment.getListView().invalidateViews();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        fragment.selectedItemCount = 0;
        fragment.multipleSelectedSession.clear();
        MenuInflater inflater = mode.getMenuInflater();
        // Clearing playAudio and redrawing stops any playback before selection starts.
        fragment.playAudio = false;
        fragment.getListView().invalidateViews();
        inflater.inflate(R.menu.filelist_contextual, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_delete_all:
                fragment.multipleDeleteDialogFunction();
                // The mode closes right after the delete dialog is opened.
                mode.finish();
                break;

            case R.id.action_select_all:
                fragment.selectAllFunction();
                mode.setTitle(fragment.selectedItemCount + " selected");
                // selectAllFunction updates selectedItemCount and isSelectAllSelected. If
                // select-all ends up off, the mode closes.
                if (!fragment.isSelectAllSelected)
                    mode.finish();
                break;
            case R.id.action_share_all:
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(fragment.getActivity());
                // The share-metadata preference is read fresh on each share and defaults to false
                // when unset.
                fragment.mShareMetadata = sharedPref.getBoolean(
                        fragment.getString(R.string.PREF_KEY_SHARE_METADATA), false);
                new ShareSessionsTask(fragment).execute();
                mode.finish();
                break;
            default:
                // Returning false lets other handlers process menu items that are not listed here.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        RecordSession rs = (RecordSession) fragment.getListView().getItemAtPosition(position);
        fragment.modeOfSelection = mode;
        // selectedBoolList holds three states per position: no entry, true or false. No entry or
        // false becomes true, and true becomes false, with the count and session list kept in
        // step. For example, position 3 checked, then unchecked, then checked again gives the
        // counts 1, 0, 1. The checked argument only feeds the adapter call.
        if (fragment.selectedBoolList.get(position) == null) {
            fragment.selectedBoolList.put(position, true);
            fragment.selectedItemCount++;
            fragment.multipleSelectedSession.add(rs);
            fragment.adapter.setNewSelection(position, checked);
        } else if (fragment.selectedBoolList.get(position) == true) {
            fragment.selectedBoolList.put(position, false);
            fragment.selectedItemCount--;
            fragment.multipleSelectedSession.remove(rs);
            fragment.adapter.removeSelection(position);
        } else if (fragment.selectedBoolList.get(position) == false) {
            fragment.selectedBoolList.put(position, true);
            fragment.selectedItemCount++;
            fragment.multipleSelectedSession.add(rs);
            fragment.adapter.setNewSelection(position, checked);
        }
        mode.setTitle(fragment.selectedItemCount + " selected");
    }
}
