/*
 * Handles taps on the colour grid inside the new-category dialog, and enables the dialog's create
 * button only once a name has been typed.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

class CategoryColorClickListener implements AdapterView.OnItemClickListener {
    final PlayListActivity activity;
    final TextView newCategoryName;
    final GridView gridview;

    CategoryColorClickListener(PlayListActivity activity, TextView newCategoryName, GridView gridview) {
        this.activity = activity;
        this.newCategoryName = newCategoryName;
        this.gridview = gridview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        if (newCategoryName.getText().toString().length() > 0) {
            // Stores the grid position for CreateCategoryClickListener, which reads colorList at
            // this index, and redrawing the grid lets the selection show.
            activity.selectedPosition = position;

            gridview.invalidateViews();
            ((AlertDialog) (activity.newCategoryDialog)).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            // Without a name the colour is not recorded and the create button is disabled, so no
            // category can be created from an empty name.
            Toast.makeText(activity.thisContext, "Cannot Create a Category without a name", Toast.LENGTH_LONG).show();
            ((AlertDialog) (activity.newCategoryDialog)).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

    }

}
