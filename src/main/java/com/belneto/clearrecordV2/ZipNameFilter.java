/*
 * Accepts any file name containing "zip" anywhere, such as "talk.zip" or "zipper.txt", whatever
 * the directory.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class ZipNameFilter implements FilenameFilter {

    final ShareSessionsTask task;

    ZipNameFilter(ShareSessionsTask task) {
        this.task = task;
    }

    public boolean accept(File dir, String name)
    {
        return name.contains("zip") ;
    }
}
