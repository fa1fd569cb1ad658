package crash;

import java.io.File;

/**
 * A crash report waiting in its file to be sent.
 */
public final class CrashReport {
	private final String id;
	private final File file;

	public CrashReport(String id, File file) {
		this.id = id;
		this.file = file;
	}

	public String getId() {
		return id;
	}

	/**
	 * The report keeps this path even after the file is deleted.
	 */
	public File getFile() {
		return file;
	}
}
