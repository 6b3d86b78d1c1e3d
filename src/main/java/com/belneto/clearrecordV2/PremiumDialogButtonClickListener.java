package com.belneto.clearrecordV2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The editor's premium dialog button: opens the store page of the full app, then closes the
 * dialog.
 */
class PremiumDialogButtonClickListener implements View.OnClickListener {

	final EditPremiumDialogShowListener dialogListener;

	PremiumDialogButtonClickListener(EditPremiumDialogShowListener showListener)
	{
		dialogListener = showListener;
	}

	@Override
	public void onClick(View v) {
		Intent goToMarket = new Intent(
				Intent.ACTION_VIEW).setData(
						Uri.parse("http://market.android.com/details?id=com.belneto.clearrecord"));
		// The store is reached through the edit fragment. If startActivity throws, dismiss is not
		// reached and the dialog stays open.
		dialogListener.fragment.startActivity(goToMarket);
		dialogListener.premiumDialog.dismiss();
	}
}
