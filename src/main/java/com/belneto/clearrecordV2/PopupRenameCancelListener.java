/*
 * Negative-button handler for a rename dialog tied to the fragment; its onClick is empty, so it
 * adds no behaviour.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class PopupRenameCancelListener implements DialogInterface.OnClickListener {
    final PlayListFragment fragment;

    PopupRenameCancelListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
