/*
 * Cancel action of the new-category dialog: it resets the chosen colour index to -1 and restores
 * the white background of the add button, which the add listener had greyed.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;
import android.widget.Button;

import com.belneto.clearrecordlite.R;

class CancelCategoryClickListener implements DialogInterface.OnClickListener {
    final PlayListActivity activity;

    CancelCategoryClickListener(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.selectedPosition = -1;

        ((Button) activity.findViewById(R.id.add_new_catagory)).setBackgroundColor(activity.getResources().getColor(R.color.white));

    }
}
