/*
 * Once the rename dialog from RenameClickListener is shown, sets its OK button to a
 * RenameConfirmListener, keeping the dialog, text field and original name for that listener.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class RenameDialogShowListener implements DialogInterface.OnShowListener {

    final RenameClickListener renameClick;
    final AlertDialog renameDialog;
    final EditText newFileName;
    final String oldFileNameString;

    RenameDialogShowListener(RenameClickListener argRenameClick, AlertDialog argRenameDialog,
            EditText argNewFileName, String argOldFileNameString) {
        this.renameClick = argRenameClick;
        this.renameDialog = argRenameDialog;
        this.newFileName = argNewFileName;
        this.oldFileNameString = argOldFileNameString;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Setting the handler on the button directly replaces AlertDialog's auto-dismiss, so only
        // RenameConfirmListener decides when the dialog closes.
        Button b = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new RenameConfirmListener(this));
    }
}
