/*
 * Negative action of the premium dialog; the empty handler leaves only the default dismissal, so
 * no state changes.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class PremiumDialogCancelListener implements DialogInterface.OnClickListener {
    final PlayListActivity activity;

    PremiumDialogCancelListener(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
