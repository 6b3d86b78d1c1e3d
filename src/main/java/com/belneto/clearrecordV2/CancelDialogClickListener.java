/*
 * Negative-button handler for the rename dialog built by RenameClickListener; its onClick is
 * empty, so pressing Cancel only does what AlertDialog does by default.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final RenameClickListener renameClick;

    CancelDialogClickListener(RenameClickListener argRenameClick) {
        this.renameClick = argRenameClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
