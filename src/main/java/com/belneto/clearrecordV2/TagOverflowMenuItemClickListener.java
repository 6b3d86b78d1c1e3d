/*
 * Routes a choice from the tag overflow menu to the activity's renameTag or deleteTag, for the row
 * position captured when the menu opened. It reaches the activity through the overflow listener
 * that created it.
 */
package com.belneto.clearrecordV2;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

class TagOverflowMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final TagOverflowClickListener tagOverflowListener;
    private final int position;
    
    TagOverflowMenuItemClickListener(TagOverflowClickListener tagOverflowClickListener, int pos) {
        tagOverflowListener = tagOverflowClickListener;
        position = pos;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.rename_tag:
            tagOverflowListener.activity
                    .renameTag(position);
            return true;
        case R.id.delete_tag:
            tagOverflowListener.activity
                    .deleteTag(position);
            return true;
        // Returning false for any other item leaves it to the menu's default handling.
        default:
            return false;
        }
    }
}
