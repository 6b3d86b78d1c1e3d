/*
 * Attaches PopupRenameConfirmListener to the rename dialog's OK button once the dialog is shown.
 * It keeps the fragment, the dialog, the text field and the original name for that listener to
 * read.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class PopupRenameDialogShowListener implements android.content.DialogInterface.OnShowListener {

    final PlayListFragment fragment;
    final AlertDialog renameDialog;
    final EditText newFileName;
    final String oldFileNameString;

    PopupRenameDialogShowListener(
            PlayListFragment argFragment, AlertDialog argRenameDialog,
            EditText argNewFileName, String argOldFileNameString) {
        this.fragment = argFragment;
        this.renameDialog = argRenameDialog;
        this.newFileName = argNewFileName;
        this.oldFileNameString = argOldFileNameString;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // The buttons exist only after the dialog is created, so the handler is set here.
        // Replacing it keeps AlertDialog from auto-dismissing, which lets the dialog stay open on
        // invalid input.
        Button b = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new PopupRenameConfirmListener(this));
    }
}
