package DortaVio;

/**
 * A cursor over the tokens of a JSON path ($, names, ['name'], [index], ..): the current token
 * and a move to the next one.
 */
public class PathToken2
{
	private final PathTokenizer tokenizer = new PathTokenizer();
	private String current;

	public PathToken2(String path)
	{
		tokenizer.setPath(path);
		current = tokenizer.nextToken();
	}

	/** The current token, or null past the end. */
	public String currentToken()
	{
		return current;
	}

	/** Moves to the next token; false when there is none. */
	public boolean moveNext()
	{
		if (!tokenizer.hasMoreTokens())
		{
			current = null;
			return false;
		}
		current = tokenizer.nextToken();
		return true;
	}
}
