package com.belneto.clearrecordV2;

import com.dropbox.sync.android.DbxPath;

import java.util.List;

//Holds a list of Dropbox paths
public class DbxPathWrapper {
	/**
	 * The list is null until something assigns it.
	 */
	List<DbxPath> mDbxPaths;
	
}
