/*
 * Dialog button handler with an empty body, so its button just dismisses the dialog as usual.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final EditScreenFragment fragment;

    NoOpDialogClickListener(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
