// Stand-in for the Dropbox Sync API's DbxPath: an absolute "/"-separated path in the cloud folder.
package com.dropbox.sync.android;

public class DbxPath {

	private final String path;

	public DbxPath(String path) {
		path = ("/" + path).replaceAll("/+", "/");
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		if ((path + "/").contains("/../"))
			throw new InvalidPathException(path);
		this.path = path;
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// The root's parent is null; a top-level file's parent is the root "/".
	public DbxPath getParent() {
		return path.equals("/") ? null : new DbxPath(path.substring(0, path.lastIndexOf('/')));
	}

	@Override
	public String toString() {
		return path;
	}

	public static class InvalidPathException extends IllegalArgumentException {

		public InvalidPathException(String path) {
			super("Invalid path: " + path);
		}
	}
}
