package DortaVio;

/**
 * Receives a copy of the bytes written to a stream. It must not fail the write.
 */
interface StreamListener {

	void writeSilently(byte[] buffer, int offset, int length);
}
