/*
 * Dialog click handler with an empty body, for buttons that need a listener but should take no
 * further action.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final PlayListFragment fragment;

    NoOpClickListener(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do
    }
}
