/*
 * Accepts file names ending in .jpg that contain params[0] anywhere; with label "rec1", both
 * "rec1_a.jpg" and "rec10.jpg" pass, while "rec1.png" does not.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class DeleteJpgFilter implements FilenameFilter {

    final DeleteJpgFilesTask task;
    final String[] params;
    String recordLabel;

    DeleteJpgFilter(DeleteJpgFilesTask task, String[] params) {
        this.task = task;
        this.params = params;
        this.recordLabel = this.params[0];
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(".jpg") && name.contains(recordLabel) ;
    }
}
