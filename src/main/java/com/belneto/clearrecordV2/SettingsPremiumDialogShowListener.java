/*
 * Once the premium dialog is shown, replaces the positive button's click handling with a
 * GoPremiumClickListener given this listener.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class SettingsPremiumDialogShowListener implements DialogInterface.OnShowListener{
    final SettingsFragment fragment;
    final AlertDialog premiumDialog;

    SettingsPremiumDialogShowListener(SettingsFragment settingsFragment,
            AlertDialog alertDialog) {
        fragment = settingsFragment;
        premiumDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns null before the dialog is shown. A listener set straight on the button
        // also stops the automatic dismiss for that button.
        Button GoPremiumButton = premiumDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        GoPremiumButton.setOnClickListener(new GoPremiumClickListener(this));
    }
}
