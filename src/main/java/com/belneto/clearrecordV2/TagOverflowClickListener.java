/*
 * Opens the per-row overflow popup for a tag, anchored to the clicked view, and hands any choice
 * to a TagOverflowMenuItemClickListener along with the row position.
 */
package com.belneto.clearrecordV2;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

class TagOverflowClickListener implements View.OnClickListener {

    final EditContainerActivity activity;

    TagOverflowClickListener(EditContainerActivity editActivity) {
        activity = editActivity;

    }

    @Override
    public void onClick(View view) {
        // The row index is stored as the view's tag; unboxing throws if it is missing or not an
        // Integer.
        int position = (Integer) view.getTag();
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.taglist_overflow, popup.getMenu());

        popup.setOnMenuItemClickListener(new TagOverflowMenuItemClickListener(this,position));

        popup.show();

    }

}
