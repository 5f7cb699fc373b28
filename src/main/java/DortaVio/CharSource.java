package DortaVio;

/**
 * Takes the characters of a document as they arrive.
 */
public interface CharSource
{
	void write(char[] buffer) throws Exception;

	void write(char[] buffer, int offset, int length) throws Exception;

	/** Called when the writer flushes. */
	void onFlush();

	/** The document is complete. */
	void finish() throws Exception;
}
