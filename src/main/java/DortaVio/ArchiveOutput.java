package DortaVio;

import java.io.IOException;

/**
 * Destination of the (compressed, encrypted) data of archive entries.
 */
interface ArchiveOutput {

	void write(byte[] buffer, int offset, int length) throws IOException;

	void write(int b) throws IOException;

	/** Number of bytes written. */
	int getByteCount();

	void setFlush(boolean flush);

	/** Ends the data written through this output and returns the output below it. */
	ArchiveOutput finishStream() throws IOException;

	void finish() throws IOException;

	void close() throws IOException;

	/** Whether the output stores named entries. */
	boolean supportsEntries();

	void beginEntry(String name) throws IOException;

	boolean hasEntry(String name) throws IOException;

	void endEntry() throws IOException;
}
