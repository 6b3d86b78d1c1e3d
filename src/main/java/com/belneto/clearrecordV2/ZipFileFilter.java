/*
 * Accepts any file name ending in .zip, whatever the directory; DeleteZipFilesTask uses it to pick
 * the archives it deletes.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class ZipFileFilter implements FilenameFilter {

    final DeleteZipFilesTask task;

    ZipFileFilter(DeleteZipFilesTask task) {
        this.task = task;
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(".zip");
    }
}
