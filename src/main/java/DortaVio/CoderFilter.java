package DortaVio;

/**
 * A filter of a 7z filter coder, converting data in place. A filter may leave bytes at the
 * end of the buffer for the next call (when it needs to see the bytes after them).
 */
interface CoderFilter {

	/** Back to the state at the start of a stream. */
	void reset();

	void setProperties(byte[] properties);

	byte[] getProperties();

	/**
	 * Converts the first size bytes of data (encoding or decoding) and returns how many of
	 * them are done; the rest are to be passed again, followed by more data.
	 */
	int filter(byte[] data, int size, boolean encoding);
}
