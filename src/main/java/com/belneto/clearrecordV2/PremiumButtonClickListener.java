package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the full app from the category limit's premium dialog, then closes the
 * dialog.
 */
class PremiumButtonClickListener implements View.OnClickListener {

    final PremiumDialogShowListener showListener;

    PremiumButtonClickListener(PremiumDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"));
        // The store page starts from the playlist activity held by the show listener, and the
        // dialog is closed after startActivity returns.
        showListener.activity.startActivity(goToMarket);
        showListener.premiumDialog.dismiss();
    }
}
