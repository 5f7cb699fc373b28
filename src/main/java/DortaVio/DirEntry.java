package DortaVio;

/**
 * An entry of a remote directory listed over SFTP: its directory, name, size, modified time (as
 * text), permissions (as "drwxr-xr-x") and attributes.
 */
class DirEntry {

	private final String path;
	private final String fileName;
	private final String longName;
	private final FileAttributes attributes;
	private final String modifiedTime;

	DirEntry(String path, String fileName, String longName, FileAttributes attributes, String modifiedTime) {
		this.path = path;
		this.fileName = fileName;
		this.longName = longName;
		this.attributes = attributes;
		this.modifiedTime = modifiedTime;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLongName() {
		return longName;
	}

	public FileAttributes getAttributes() {
		return attributes;
	}

	public long getSize() {
		return attributes.getSize();
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public String getPermissions() {
		return attributes.getPermissionText();
	}

	public boolean isDirectory() {
		return attributes.isDirectory();
	}
}
