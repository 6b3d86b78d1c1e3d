/*
 * Cancel action of the delete confirmation; it does nothing, so the dialog just closes and nothing
 * is deleted.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class DismissDeleteClickListener implements DialogInterface.OnClickListener {
    final PlayListFragment fragment;

    DismissDeleteClickListener(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
