// Stand-in for the Dropbox Sync API's DbxFileSystem. The "cloud" is a local folder: the system
// property dropbox.stub.dir, by default dropbox-stub under java.io.tmpdir.
package com.dropbox.sync.android;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DbxFileSystem {

	private final File root;

	private DbxFileSystem(File root) {
		this.root = root;
	}

	public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
		if (account == null)
			throw new DbxException.Unauthorized("No linked account");
		File root = new File(System.getProperty("dropbox.stub.dir",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
		root.mkdirs();
		return new DbxFileSystem(root);
	}

	private File local(DbxPath path) {
		return new File(root, path.toString());
	}

	public DbxFile open(DbxPath path) throws DbxException {
		if (!local(path).isFile())
			throw new DbxException("Not found: " + path);
		return new DbxFile(local(path));
	}

	/**
	 * Unlike the Dropbox Sync API, whose create makes the file at once, this stub only makes the
	 * parent folders; the file appears only when data is written to it.
	 */
	public DbxFile create(DbxPath path) throws DbxException {
		File file = local(path);
		if (file.exists())
			throw new DbxException("Already exists: " + path);
		file.getParentFile().mkdirs();
		return new DbxFile(file);
	}

	public boolean isFile(DbxPath path) throws DbxException {
		return local(path).isFile();
	}

	public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
		File[] files = local(path).listFiles();
		if (files == null)
			throw new DbxException("Not a folder: " + path);
		Arrays.sort(files);
		List<DbxFileInfo> infos = new ArrayList<DbxFileInfo>();
		for (File f : files)
			infos.add(new DbxFileInfo(new DbxPath(path + "/" + f.getName()), new Date(f.lastModified()), f.length()));
		return infos;
	}

	public void shutDown() {
	}
}
