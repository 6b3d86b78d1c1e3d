// Stand-in for the Dropbox Sync API's DbxFile: a file of the local stand-in cloud folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DbxFile {

	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	public void writeFromExistingFile(File src, boolean shouldSteal) throws IOException {
		if (shouldSteal)
			Files.move(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else
			Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public FileInputStream getReadStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Empty here; the real DbxFile cannot be used after close.
	 */
	public void close() {
	}
}
