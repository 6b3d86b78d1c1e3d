/*
 * Opens the per-row popup menu anchored on the tapped view. It sets the fragment's
 * currentRecordSession from the row tag first, so the menu actions act on that session.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

/* This onClickListener opens the row popup menu of each RecordSession*/
class RowMenuClickListener implements View.OnClickListener {

    final PlayListFragment fragment;

    RowMenuClickListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(final View item) {
        int position = (Integer) item.getTag();
        ListView parentList = fragment.getListView();
        // This must run before the menu is shown, because rename, delete and change-category use
        // currentRecordSession.
        fragment.currentRecordSession = (RecordSession) parentList.getItemAtPosition(position);
        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), item);
        popupMenu.getMenuInflater().inflate(R.menu.playlist_row, popupMenu.getMenu());
        // The position is passed on so the share action can look the session up again.
        popupMenu.setOnMenuItemClickListener(new RowMenuItemClickListener(this, position));
        popupMenu.show();
    }
}
