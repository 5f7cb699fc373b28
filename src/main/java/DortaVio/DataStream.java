package DortaVio;

import java.io.IOException;

/**
 * A stream of bytes that may be readable, writable and seekable.
 */
public interface DataStream
{
	boolean canRead();

	boolean canSeek();

	boolean canWrite();

	boolean canTimeout();

	boolean isClosed();

	/** Moves the position by offset from the origin. */
	void seek(long offset, SeekOrigin origin);

	int read(byte[] buffer) throws IOException;

	int read(byte[] buffer, int offset, int length) throws IOException;

	void write(byte[] buffer) throws IOException;

	void write(byte[] buffer, int offset, int length) throws IOException;

	void writeByte(int value) throws IOException;

	void setLength(long length) throws IOException;

	void setPosition(long position);

	/** Length of the stream, or -1 if unknown. */
	long getLength() throws IOException;

	void flush() throws IOException;

	/** Writes what is still pending at the end of the data. */
	void finish() throws IOException;

	void close() throws IOException;
}
