/*
 * Attaches the premium dialog's positive-button handler when the dialog is shown, because
 * getButton returns a button only after the dialog is created. Setting the listener on the button
 * directly also replaces the default auto-dismiss.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class PremiumDialogShowListener implements DialogInterface.OnShowListener {
    final PlayListActivity activity;
    final AlertDialog premiumDialog;

    PremiumDialogShowListener(PlayListActivity activity, AlertDialog premiumDialog) {
        this.activity = activity;
        this.premiumDialog = premiumDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        Button b = premiumDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new PremiumButtonClickListener(this));
    }
}
