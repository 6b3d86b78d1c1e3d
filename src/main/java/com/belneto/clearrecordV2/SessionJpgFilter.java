/*
 * Accepts .jpg names containing the share session's label with its last extension removed, so
 * label "talk.wav" matches "talk_1.jpg". The label must contain a dot, since substring(0, -1)
 * throws.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class SessionJpgFilter implements FilenameFilter
{
    final ShareSessionsTask task;
    final RecordSession shareSession;
    String recordLabel;
    int lastIndex;
    String labelWithoutFormatIn;

    SessionJpgFilter(ShareSessionsTask task, RecordSession shareSession) {
        this.task = task;
        this.shareSession = shareSession;
        recordLabel = this.shareSession.getLabel();
        lastIndex = recordLabel.lastIndexOf(".");
        labelWithoutFormatIn = recordLabel.substring(0,lastIndex);
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(".jpg") && name.contains(labelWithoutFormatIn);
    }
}
