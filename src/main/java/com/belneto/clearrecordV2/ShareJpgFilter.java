/*
 * Accepts names ending in ".jpg" that contain the session label without its extension, worked out
 * once in the constructor; label "meeting.wav" matches "meeting_1.jpg". The match is
 * case-sensitive.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class ShareJpgFilter implements  FilenameFilter
{

	String recordLabel;
	int lastIndexIn;
	String labelWithoutFormatIn;
	final ShareSessionTask shareSessionTask;

	ShareJpgFilter(ShareSessionTask shareSessionTask) {
		this.shareSessionTask = shareSessionTask;
		recordLabel = this.shareSessionTask.fragment.currentRecordSession.getLabel();
		lastIndexIn = recordLabel.lastIndexOf(".");
		labelWithoutFormatIn = recordLabel.substring(0, lastIndexIn);
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		return (filename.endsWith(".jpg") && filename.contains(labelWithoutFormatIn));
	}
}
