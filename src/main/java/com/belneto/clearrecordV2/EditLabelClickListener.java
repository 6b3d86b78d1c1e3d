/*
 * Handles a click in a label-editing dialog. The label is saved and the dialog closed only when
 * the preference's validateLabel accepts it. Otherwise a toast lists the allowed characters, and
 * the dialog stays open for correction.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.view.View;

import com.belneto.clearrecordV2.utils.CRToast;

class EditLabelClickListener implements View.OnClickListener {
    final CustomEditTextPreference preference;
    final AlertDialog alertDialog;

    EditLabelClickListener(CustomEditTextPreference preference, AlertDialog alertDialog) {
        this.preference = preference;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v)
    {
        String labelEntered=preference.getEditText().getText().toString();
        if(preference.validateLabel(labelEntered))
        {
            preference.setText(labelEntered);
            alertDialog.dismiss();
        }
        else
        {
            CRToast.longToast(preference.getContext(),
                    "Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}");
        }
    }
}
