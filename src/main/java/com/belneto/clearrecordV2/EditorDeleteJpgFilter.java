/*
 * Filters a directory listing down to the .jpg files whose names contain the current session label
 * without its extension, e.g. "meeting.wav" gives "meeting" and accepts "meeting_1.jpg". The label
 * must contain a dot, since substring(0, -1) throws.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

/** FilenameFilter that catches all image captures for the current record session. */
class EditorDeleteJpgFilter implements FilenameFilter {

    final EditScreenFragment fragment;
    String recordLabel;
    String labelWithoutFormat;
    int lastIndex;

    EditorDeleteJpgFilter(EditScreenFragment fragment) {
        this.fragment = fragment;
        recordLabel = fragment.currentRecordSession.getLabel();
        lastIndex = recordLabel.lastIndexOf(".");
        labelWithoutFormat = recordLabel.substring(0, lastIndex);
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".jpg") && name.contains(labelWithoutFormat);
    }
}
