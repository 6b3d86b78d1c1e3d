/*
 * Accepts a file when its name contains the fragment's defaultLabel anywhere, not only as a
 * prefix; matching is case-sensitive.
 */
package com.belneto.clearrecordV2;

import java.io.File;
import java.io.FilenameFilter;

class LabelFilenameFilter implements FilenameFilter {
	final RecordScreenFragment fragment;
	
	LabelFilenameFilter(RecordScreenFragment rsf)
	{
		fragment = rsf;
	}
	
	public boolean accept(File dir, String name) {
		return(name.contains(fragment.defaultLabel));
	}
}
