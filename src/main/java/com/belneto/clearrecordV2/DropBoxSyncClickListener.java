/*
 * Dialog button handler that starts a Dropbox resync task for the fragment only when
 * MyApplication.enableDropBoxSync is set; otherwise the click does nothing.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class DropBoxSyncClickListener implements DialogInterface.OnClickListener {

    final PlayListFragment fragment;

    DropBoxSyncClickListener(PlayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (MyApplication.enableDropBoxSync) {
            new DropboxResyncTask(fragment).execute();
        }
    }
}
