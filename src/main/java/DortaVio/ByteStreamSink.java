package DortaVio;

/**
 * The interface for an object that either write to a stream or collect block.
 */
public interface ByteStreamSink {
	/**
	 * Writes bytes to the underlying.
	 *
	 * @param buf    The buffer containing the bytes to write to the stream.
	 * @param offset The index where writing starts.
	 * @param length The number of bytes to write.
	 * @return The number of bytes handled.
	 * @throws ByteIoException Thrown if an error occurs.
	 */
	int write(byte[] buf, int offset, int length) throws ByteIoException;

	/**
	 * Writes bytes to the underlying.
	 *
	 * @param buf     The buffer containing the characters to write to the stream.
	 * @param offset  The index where writing starts.
	 * @param length  The number of character to write.
	 * @param boffset The index in the byte buffer to insert the breaks.
	 * @param blength The index of the last insert.
	 * @throws ByteIoException Thrown if an error occurs.
	 */
	void writeRows(byte[] buf, int offset, int length, int boffset, int blength) throws ByteIoException;

	/**
	 * Writes the specified buffer.
	 */
	void write(byte[] buffer);

	/**
	 * Sets the handler used to return errors.
	 *
	 * @param handler The handler used process error.
	 */
	void setErrorHandler(ByteIoException handler);

	/**
	 * Finishes the sink.
	 */
	void finish();

	/**
	 * Sets the last block flag. This is used when terminating the stream.
	 *
	 * @param value The value set for the last block flag.
	 */
	void setLastBlock(boolean value);

	/**
	 * Resets the reader.
	 */
	void reset();

}
