package DortaVio;

/**
 * The JSON parser as the row readers use it: options with {@link #setOption}, the parse of a
 * given text with {@link #execute()}, of pieces with {@link #parse(char[], int, int)}, and the
 * state of the parse with {@link #getState()} and {@link #getDepth()}. Its listener is a
 * {@link RowEventListener}.
 */
public class JsonStreamParser extends JsonParser
{
	public JsonStreamParser()
	{
	}

	public JsonStreamParser(Object listener)
	{
		super(listener);
	}

	public void setOption(String option)
	{
		config(option);
	}

	/** Whether the content is kept while parsing (the parser never keeps it). */
	public void setCaching(boolean caching)
	{
		setBuffered(caching);
	}

	/** Parses the input given with {@link #setInput}. */
	public void execute() throws SqlException
	{
		parse();
	}

	/** Parses the next piece of the input. */
	public void parse(char[] chars, int offset, int length) throws SqlException
	{
		parseChunk(chars, offset, length);
	}

	/** The type of the value just read or ending (0 object ... 5 null). */
	public int getState()
	{
		return valueType();
	}

	public int getDepth()
	{
		return stackDepth();
	}
}
