package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

/** FilenameFilter that catches all images captured for the current record session transcription. */
class RecordImageFilter implements FilenameFilter {

    final EditScreenFragment fragment;

    RecordImageFilter(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The name stem is read at each call, so changes to the fragment field take effect right
        // away.
        return name.endsWith(".jpg") && name.contains(fragment.recordNameWithoutFormat);
    }
}
