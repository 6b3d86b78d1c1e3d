package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the full app, then closes the premium dialog.
 */
class GoPremiumClickListener implements View.OnClickListener {

	final SettingsPremiumDialogShowListener dialogListener;

	GoPremiumClickListener(SettingsPremiumDialogShowListener pdsl)
	{
		dialogListener = pdsl;
	}

	@Override
	public void onClick(View v) {
		Intent goToMarket = new Intent(
				Intent.ACTION_VIEW).setData(
						Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"));
		// The store page is opened first. The dialog is then closed through the same show listener
		// that installed this handler.
		dialogListener.fragment.startActivity(goToMarket);
		dialogListener.premiumDialog.dismiss();
	}
}
