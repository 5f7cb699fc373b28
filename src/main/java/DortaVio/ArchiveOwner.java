package DortaVio;

/**
 * Receives the events of an archiver: entries begun and ended, progress,
 * overwrite questions, errors and the data of entries.
 */
interface ArchiveOwner {

	/** An error or warning for the entry at index: details are code, description and file name. */
	void onFileList(int index, String[] details);

	/** An entry is about to be processed; setting skip[0] skips it. */
	void onFlags(int index, boolean[] skip);

	/** The entry at index was processed. */
	void onMode(int index);

	/** Progress of an operation in percent; setting cancel[0] aborts it. */
	void onProgress(String action, int percent, int index, String fileName, boolean[] cancel);

	/** A file would be overwritten: the handler may change the name in fileName[0] and decide overwrite[0]. */
	void onColumns(String[] fileName, boolean[] overwrite);

	/** Bytes of an entry (or of the archive) were produced. */
	void onData(byte[] data, String fileName, long position, int length);
}
