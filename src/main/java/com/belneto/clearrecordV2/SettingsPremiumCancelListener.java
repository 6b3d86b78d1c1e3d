/*
 * Click handler with an empty body: pressing the button changes nothing beyond what the dialog
 * itself does for its buttons.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class SettingsPremiumCancelListener implements DialogInterface.OnClickListener{
    private final SettingsFragment fragment;

    SettingsPremiumCancelListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
