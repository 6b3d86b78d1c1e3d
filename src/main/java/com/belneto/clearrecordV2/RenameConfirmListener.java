/*
 * Validates the name typed into the rename dialog opened by RenameClickListener and starts the
 * rename when the name passes. It reaches the fragment through the show listener's renameClick. It
 * builds the target path from the current session's folder, the new name and the format, then
 * tests for an unchanged name, checkName codes 1 to 3, and an existing file, in that order. A
 * failure shows a toast and keeps the dialog open. A pass runs RenameSessionTask and dismisses the
 * dialog.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class RenameConfirmListener implements View.OnClickListener {

    final RenameDialogShowListener showListener;

    RenameConfirmListener(RenameDialogShowListener argShowListener) {
        this.showListener = argShowListener;
    }

    @Override
    public void onClick(View v) {

        String newFileNameString = showListener.newFileName.getText().toString();
        String filePath = showListener.renameClick.fragment.currentRecordSession.getAudioFilePath();
        // Everything up to and including the last '/' is kept. For example, dir/a.wav with the new
        // name b and format wav gives dir/b.wav.
        filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1).concat(newFileNameString)
                .concat("." + showListener.renameClick.fragment.currentRecordSession.getFormat());
        File newFileName = new File(filePath);
        int checkStatus = Utils.checkName(newFileNameString);

        // An unchanged name closes the dialog before any validation runs.
        if (showListener.oldFileNameString.equals(newFileNameString))
            showListener.renameDialog.dismiss();
        else if (checkStatus == 1)
            Toast.makeText(
                    showListener.renameClick.fragment.getActivity(),
                    "File name exceeds the maximum length supported. Please reduce the number of characters",
                    Toast.LENGTH_LONG).show();
        else if (checkStatus == 2)
            Toast.makeText(
                    showListener.renameClick.fragment.getActivity(),
                    "Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}",
                    Toast.LENGTH_LONG).show();
        else if (checkStatus == 3)
            Toast.makeText(showListener.renameClick.fragment.getActivity(),
                    "File name should have atleast a valid character", Toast.LENGTH_LONG).show();
        else if (newFileName.isFile())
            Toast.makeText(showListener.renameClick.fragment.getActivity(), "File Name already exists",
                    Toast.LENGTH_LONG).show();
        else {
            new RenameSessionTask(showListener.renameClick.fragment)
                    .execute(newFileNameString);
            showListener.renameDialog.dismiss();
        }
    }
}
