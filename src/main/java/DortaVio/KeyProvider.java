package DortaVio;

/**
 * A compressor fed with input and drained of compressed output, that can be
 * flushed (all input so far made available) and finished.
 */
interface KeyProvider {

	void setInput(byte[] b, int off, int len);

	boolean needsInput();

	/** Produces compressed bytes; returns their number. */
	int deflate(byte[] b, int off, int len);

	/** Asks for all input given so far to be output. */
	void flush();

	/** True when the output of a flush was drained. */
	boolean isFlushed();

	/** Marks the end of the input. */
	void finish();

	/** True when all output after finish was drained. */
	boolean finished();

	/** Copies output still held back after the end; returns its number of bytes. */
	int readRemaining(byte[] b, int off, int len);
}
