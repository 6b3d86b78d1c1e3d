package com.belneto.clearrecordV2;

import com.dropbox.sync.android.DbxFileInfo;

import java.util.List;

/**
 * Anonymous-style subclass used only to capture the generic List type for reflection.
 */
class DbxFileInfoListType extends com.google.gson.reflect.TypeToken<List<DbxFileInfo>> {
	
	final DropboxRestoreTask restoreTask;
	
	DbxFileInfoListType(DropboxRestoreTask t)
	{
		restoreTask = t;
	}
	
}
