package DortaVio;

/**
 * An entry read from the central directory of a zip archive.
 */
class PageRecord extends EntryRecord {
	/** Name of the entry in the archive. */
	public String fileName = "";
	/** True when the entry carries no data stream of its own (a directory entry). */
	public boolean compressed = false;

	/** True when the entry has data to decompress. */
	public boolean hasContent() {
		return size > 0 || compressedSize > 2;
	}

	public boolean isEncrypted() {
		return (flags & 1) != 0;
	}
}
