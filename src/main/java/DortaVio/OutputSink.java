package DortaVio;

import java.io.IOException;

/**
 * Destination of the bytes produced by a compressor or cipher.
 */
interface OutputSink {

	void writeBytes(byte[] buf, int offset, int count) throws IOException;

	void flushStream() throws IOException;

	void closeStream() throws IOException;

	/** Writes bytes, reporting an I/O failure as an ArchiveException. */
	default void write(byte[] buf, int offset, int count) {
		try {
			writeBytes(buf, offset, count);
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	default void write(int b) throws IOException {
		writeBytes(new byte[] {(byte) b}, 0, 1);
	}

	default void writeByte(int b) throws IOException {
		writeBytes(new byte[] {(byte) b}, 0, 1);
	}

	/** Passes all written bytes on. */
	default void commit() throws IOException {
		flushStream();
	}

	default void flush() throws IOException {
		flushStream();
	}
}
