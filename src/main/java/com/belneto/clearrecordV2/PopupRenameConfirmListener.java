/*
 * Validates the name typed into the rename dialog and starts the rename when the name passes. It
 * builds the target path from the current session's folder, the new name and the session's format.
 * The checks then run in a fixed order: unchanged name, then Utils.checkName codes 1 to 3, then an
 * existing file. An error shows a toast and leaves the dialog open. A valid name runs
 * RenameSessionTask with the new name and dismisses the dialog.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class PopupRenameConfirmListener implements View.OnClickListener {

    final PopupRenameDialogShowListener showListener;

    PopupRenameConfirmListener(PopupRenameDialogShowListener argShowListener) {
        this.showListener = argShowListener;
    }

    @Override
    public void onClick(View view) {

        String newFileNameString = showListener.newFileName.getText().toString();
        String filePath = showListener.fragment.currentRecordSession.getAudioFilePath();
        // The folder is everything up to and including the last '/'. For example, dir/a.wav with
        // the new name b and format wav gives dir/b.wav.
        filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1).concat(newFileNameString)
                .concat("." + showListener.fragment.currentRecordSession.getFormat());
        File newFileName = new File(filePath);
        int checkStatus = Utils.checkName(newFileNameString);

        // An unchanged name is tested first, so it closes the dialog without running the name
        // checks or the file-exists check.
        if (showListener.oldFileNameString.equals(newFileNameString))
            showListener.renameDialog.dismiss();
        else if (checkStatus == 1)
            Toast.makeText(
                    showListener.fragment.getActivity(),
                    "File name exceeds the maximum length supported. Please reduce the number of characters",
                    Toast.LENGTH_LONG).show();
        else if (checkStatus == 2)
            Toast.makeText(
                    showListener.fragment.getActivity(),
                    "Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}",
                    Toast.LENGTH_LONG).show();
        else if (checkStatus == 3)
            Toast.makeText(showListener.fragment.getActivity(),
                    "File name should have atleast a valid character", Toast.LENGTH_LONG).show();
        else if (newFileName.isFile())
            Toast.makeText(showListener.fragment.getActivity(), "File Name already exists",
                    Toast.LENGTH_LONG).show();
        else {
            new RenameSessionTask(showListener.fragment)
                    .execute(newFileNameString);
            showListener.renameDialog.dismiss();
        }
    }

}
