package DortaVio;

/**
 * Parameters of an archive being written: its name, comment and the flags
 * (compression level) of its entries, and the receiver of the archive bytes
 * when the archive is not written to a file or stream.
 */
interface TransferParams {

	/** Name of the archive. */
	default String getName() {
		return "";
	}

	/** Comment of the archive. */
	default String getDescription() {
		return "";
	}

	/**
	 * Compression level of an entry (index -1: of the archive); 0 stores,
	 * 1 to 9 deflate. Returns the given default for an unknown entry.
	 */
	default int getFlags(int index) {
		return index < 0 ? 6 : getFlags(-1);
	}

	/** Opens the source of an entry that has no stream: the named file. */
	default java.io.InputStream openSource(int index, String name) throws java.io.IOException {
		return new java.io.FileInputStream(name);
	}

	/** Receives the bytes of the archive; used when it has no other destination. */
	default void onArchiveBytes(byte[] data, int offset, int length) {
	}
}
