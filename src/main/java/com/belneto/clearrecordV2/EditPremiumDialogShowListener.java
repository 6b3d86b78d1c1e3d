/*
 * When the premium dialog appears, its positive button gets a PremiumDialogButtonClickListener,
 * which receives this listener to reach the fragment and dialog.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class EditPremiumDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog premiumDialog;
    final EditScreenFragment fragment;

    EditPremiumDialogShowListener(EditScreenFragment fragment, AlertDialog premiumDialog) {
        this.fragment = fragment;
        this.premiumDialog = premiumDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // AlertDialog returns its buttons only once the dialog has been created, which is why this
        // is done in onShow.
        Button yesNoBtn = premiumDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        yesNoBtn.setOnClickListener(new PremiumDialogButtonClickListener(this));
    }
}
