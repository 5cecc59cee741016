/*
 * Tracks one file's modification time; checkFile returns true once per change, then false until it
 * changes again.
 */
package me.galnedor.Util;

import java.io.File;

public class FileDetector {
	private final File file;
	private long lastModified;
	public FileDetector(File file) {
		this.file = file;
		lastModified = file.lastModified();
	}
	public File getFile() {
		return file;
	}
	public boolean checkFile() {
		long modified = file.lastModified();
		if(modified == lastModified)
			return false;
		lastModified = modified;
		return true;
	}
}
