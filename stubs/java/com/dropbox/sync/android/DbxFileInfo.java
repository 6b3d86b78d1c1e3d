// Stand-in for the Dropbox Sync API's DbxFileInfo: what listFolder tells of one entry.
package com.dropbox.sync.android;

import java.util.Date;

public class DbxFileInfo {

	public final DbxPath path;
	public final Date modifiedTime;
	public final long size;

	DbxFileInfo(DbxPath path, Date modifiedTime, long size) {
		this.path = path;
		this.modifiedTime = modifiedTime;
		this.size = size;
	}
}
