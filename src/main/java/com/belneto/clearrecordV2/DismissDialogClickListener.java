/*
 * Button handler that closes the dialog it was clicked in; it is attached to the summary alert
 * shown after DropboxRestoreTask finishes.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener{
	
	final DropboxRestoreTask restoreTask;
	
	DismissDialogClickListener(DropboxRestoreTask t)
	{
		restoreTask = t;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
