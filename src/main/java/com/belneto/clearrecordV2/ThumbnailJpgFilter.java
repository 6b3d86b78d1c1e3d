/*
 * Accepts .jpg file names containing the current session's label with its extension removed.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class ThumbnailJpgFilter implements FilenameFilter {

	String recordLabel;
	int lastIndex;
	String labelWithoutFormat;
	final ThumbnailLoadTask task;

	ThumbnailJpgFilter(ThumbnailLoadTask loadTask) {
		task = loadTask;
		recordLabel = task.fragment.currentRecordSession.getLabel();
		lastIndex = recordLabel.lastIndexOf(".");		
		// The label is cut at its last dot, so a label with no dot makes substring throw.
		labelWithoutFormat = recordLabel.substring(0, lastIndex);
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".jpg") && name.contains(labelWithoutFormat);
	}
}
