/*
 * Opens the rename dialog for the row whose button was tapped. It picks the session from the row
 * tag, stops playback, and inflates a layout with a text field pre-filled with the label minus its
 * extension. It builds an AlertDialog whose OK button gets no listener, then lets
 * RenameDialogShowListener set the real handler on show. That handler, RenameConfirmListener,
 * validates the name and renames.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belneto.clearrecordlite.R;

class RenameClickListener implements View.OnClickListener {

    final PlayListFragment fragment;

    RenameClickListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(View item) {
        int position = (Integer) item.getTag();
        ListView parentListView = fragment.getListView();
        fragment.currentRecordSession = (RecordSession) parentListView.getItemAtPosition(position);
        // Any playback is stopped before the dialog opens.
        if (fragment.playAudio) {
            fragment.playAudio = false;
            fragment.getListView().invalidateViews();
        }
        AlertDialog.Builder renameBuilder = new AlertDialog.Builder(fragment.getActivity());
        View promptView;
        LayoutInflater li = (LayoutInflater) fragment.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is null, a message is printed and no dialog is shown.
        if (li == null) {
            System.out.println("Layout interface created is null");
        } else {
            try {
                promptView = li.inflate(R.layout.new_category_dialog, null);
            } catch (InflateException e) {
                throw e;
            }
            final EditText newFileName = (EditText) promptView.findViewById(R.id.uname_id);
            // The label must contain a '.', or lastIndexOf returns -1 and substring throws. For
            // example, talk.wav gives talk.
            int index = fragment.currentRecordSession.getLabel().lastIndexOf(".");
            String fileName = fragment.currentRecordSession.getLabel().substring(0, index);
            newFileName.setText(fileName);
            // The cursor is placed after the last character of the pre-filled name.
            newFileName.setSelection(fileName.length());
            // The positive button gets a null listener here. RenameDialogShowListener sets its
            // real handler later.
            renameBuilder.setTitle(R.string.alert_dialog_rename_session_title)
                    .setView(promptView)
                    .setPositiveButton(fragment.getString(R.string.alert_dialog_ok), null)
                    .setNegativeButton(fragment.getString(R.string.alert_dialog_cancel),
                            new CancelDialogClickListener(this));
            final AlertDialog renameDialog = renameBuilder.create();
            // The soft keyboard is requested as visible when the dialog window appears.
            renameDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // The show listener receives the original name so that an unchanged entry can simply
            // close the dialog.
            renameDialog.setOnShowListener(new RenameDialogShowListener(this, renameDialog, newFileName,
                    fileName));

            renameDialog.show();
        }
    }
}
