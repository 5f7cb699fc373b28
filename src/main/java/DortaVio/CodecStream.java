package DortaVio;

/**
 * A stream decoding (or encoding) data read from another stream.
 */
interface CodecStream {

	/** Number of bytes read from the underlying stream. */
	long getPosition();

	boolean isClosed();

	/** Whether closing the stream closes the underlying stream. */
	void setCloseSource(boolean value);
}
