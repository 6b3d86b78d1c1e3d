/*
 * Handles clicks on the add-category button, either blocking the lite flavour or opening the
 * new-category dialog.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.widget.Button;

import com.belneto.clearrecordlite.R;

class AddCategoryClickListener implements View.OnClickListener {
    final PlayListActivity activity;

    AddCategoryClickListener(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The test is strictly greater than five, so in lite a sixth category can still be added,
        // while with six or more the premium dialog is shown instead.
        if ((MyApplication.appFlavour.equals("lite")) && activity.values.size() > 5) {
            activity.showPremiumDialog(1);
        } else {
            ((Button) activity.findViewById(R.id.add_new_catagory)).setBackgroundColor(activity.getResources().getColor(R.color.lighterGray));
            activity.newCategoryDialog();
        }
    }
}
