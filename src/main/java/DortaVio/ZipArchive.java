package DortaVio;

/**
 * A zip archive opened by name, read and updated entry by entry (used for
 * the parts of an OPC package).
 */
class ZipArchive extends ZipArchiver {

	public ZipArchive(Object owner, Object creator) {
		super(owner, creator);
	}

	public void setArchivePath(String path) throws ArchiveException {
		setArchiveName(path);
	}

	/** Reads the entries of the archive. */
	public void open() throws ArchiveException {
		reopenArchive();
	}

	/** Closes the archive and forgets its entries. */
	public void close() throws ArchiveException {
		clearArchive();
	}

	/** Whether extracted data goes to the data events instead of files. */
	public void setExtractToStream(boolean value) {
		setStreamOutput(value);
	}

	/** Extracts the entries matching the name (wildcards allowed). */
	public void extract(String name) throws ArchiveException {
		extractSelected(name);
	}

	/** Replaces the entry with the given name by its source file (see ArchiveEntry.setSourcePath). */
	public void updateEntry(String name) throws ArchiveException {
		for (int i = 0; i < entries.size(); i++) {
			markForDeletion(i, !((ArchiveEntry) entries.get(i)).getName().equals(name)
				&& !((ArchiveEntry) entries.get(i)).getFileName().equals(name));
		}
		try {
			updateEntries();
		}
		finally {
			for (int i = 0; i < entries.size(); i++) {
				markForDeletion(i, false);
			}
		}
	}
}
