package DortaVio;

import java.io.OutputStream;

/**
 * Receives the entries decoded from an archive: which entries are wanted,
 * the stream to write each one to, its data and its end.
 */
interface PageMap {

	/** True when the entry is wanted. */
	boolean isSelected(int entryIndex);

	/**
	 * Opens an entry: with directoriesOnly, only its directories are made;
	 * else the stream its data is written to (null when it is not written to a file).
	 */
	OutputStream openOutputStream(int entryIndex, boolean directoriesOnly);

	/** Data of an entry that was written (for progress and events). */
	void writeData(int entryIndex, byte[] buffer, int offset, int length);

	/** The entry ended; crc is the CRC-32 of its data. */
	void closeEntry(int entryIndex, int crc);

	/** True when the entry is still to be extracted. */
	boolean isDirty(int entryIndex);

	/** Starts an entry without data: a directory (noStream) or an empty file. */
	void setCompressed(int entryIndex, boolean noStream);

	/** Data of an entry without data stream of its own. */
	void setData(int entryIndex, byte[] buffer, int offset, int length);

	/** Ends an entry without data stream; a negative size means the size is unchanged. */
	void setSize(int entryIndex, long size);
}
