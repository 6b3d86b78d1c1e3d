/*
 * Handles taps in the directory picker's list, where position indexes the files list. Tapping a
 * file turns it into a new record session and opens the playlist screen; tapping a folder opens
 * another picker on it, passing on the current picker's options.
 */
package com.belneto.clearrecordV2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belneto.clearrecordlite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class DirectoryItemClickListener implements AdapterView.OnItemClickListener {

    final DirectoryPicker picker;
    final ArrayList<File> files;

    DirectoryItemClickListener(DirectoryPicker picker, ArrayList<File> files) {
        this.picker = picker;
        this.files = files;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String file = files.get(position).getAbsolutePath();

        if (!files.get(position).isDirectory()) {

            // If creating the session throws IOException, the trace is printed and the playlist
            // screen still opens.
            try {
                picker.createNewSession(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(picker, PlayListActivity.class);
            picker.startActivity(intent);
            picker.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

        } else {
            // Any non-empty path marks the next picker as no longer at the home level.
            if (!file.equals("")) {
                picker.isHome = false;
            }

            Intent intent = new Intent(picker, DirectoryPicker.class);
            intent.putExtra("startDir", file);
            intent.putExtra("showHidden", picker.showHidden);
            intent.putExtra("onlyDirs", picker.onlyDirs);
            intent.putExtra("isHome", picker.isHome);
            // The child picker is started for a result under PICK_DIRECTORY, so its choice comes
            // back to this picker's onActivityResult.
            picker.startActivityForResult(intent, DirectoryPicker.PICK_DIRECTORY);
            picker.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
            picker.returnDir(file);
        }
    }
}
