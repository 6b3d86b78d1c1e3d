/*
 * Handles a button press on an alert dialog fragment. It reads the text typed into the dialog and
 * puts it into an intent under a key chosen by the dialog's action. It then delivers the intent
 * straight to the dialog's target fragment through onActivityResult, with the dialog's target
 * request code, and dismisses the dialog.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belneto.clearrecordlite.R;

class DialogResultListener implements DialogInterface.OnClickListener {

    /**
     * Supplies the action code, the dialog's views, and the target fragment and request code that
     * the result goes to.
     */
    final AlertDialogFragment alertDialogFragment;

    DialogResultListener(AlertDialogFragment alertDialogFragment){

        this.alertDialogFragment = alertDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // Add tag returns a tag label, rename a session label and save a saved file name.
        // Any other action returns an empty intent, still with RESULT_OK.
        if(alertDialogFragment.action == Constants.ACTION_ADD_TAG){
            // Add tag and rename read the same newTagLabel field; only the extra key differs.
            String newLabel = ((EditText) alertDialogFragment.getDialog().findViewById(R.id.newTagLabel)).getText().toString();
            intent.putExtra("tagLabel", newLabel);
        }
        else if(alertDialogFragment.action == Constants.ACTION_RENAME){
            String newLabel = ((EditText) alertDialogFragment.getDialog().findViewById(R.id.newTagLabel)).getText().toString();
            intent.putExtra("sessionLabel", newLabel);
        }
        else if(alertDialogFragment.action == Constants.ACTION_SAVE){
            String newLabel = ((EditText) alertDialogFragment.getDialog().findViewById(R.id.savedFileName)).getText().toString();
            intent.putExtra("savedFileName", newLabel);
        }

        // A target fragment must be set on the dialog. The result is delivered synchronously and
        // before dismiss, so the target sees it while the dialog is still showing.
        alertDialogFragment.getTargetFragment().onActivityResult(alertDialogFragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
        alertDialogFragment.getDialog().dismiss();
    }
}
