package DortaVio;

/**
 * A reader that takes the characters of a document as they arrive: a piece at a time
 * ({@link #parseRange}), and the end of the document ({@link #complete}).
 */
public interface ContentHandler
{
	/** The document is complete. */
	void complete() throws Exception;

	/** Reads all the characters of an array. */
	void parseAll(char[] chars) throws Exception;

	/** Reads count characters of an array from start. */
	void parseRange(char[] chars, int start, int count) throws Exception;

	/** Forgets the document read so far. */
	void restart();

	default void characters(char[] chars) throws Exception
	{
		parseAll(chars);
	}

	default void characters(char[] chars, int start, int count) throws Exception
	{
		parseRange(chars, start, count);
	}

	default void flush() throws Exception
	{
		complete();
	}

	default void close()
	{
		restart();
	}
}
