package DortaVio;

/**
 * Positioned source of bytes (a file, a buffer or a decrypting stream) read by the cache
 * streams and the record readers.
 */
public interface DataSource {

	/** Moves the read position to the given absolute offset. */
	void seek(long position);

	/** Reads the next byte (0..255), or -1 at the end of the data. */
	int readByte();

	/** Reads up to count bytes into buffer at offset; returns the number read, or -1 at the end. */
	int read(byte[] buffer, int offset, int count);

	/** Reads up to count bytes into the start of buffer; returns the number read, or -1 at the end. */
	int read(byte[] buffer, int count);
}
