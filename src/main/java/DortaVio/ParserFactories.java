package DortaVio;

/**
 * The dialects statements of the remoting server are parsed with.
 */
final class ParserFactories
{
	private ParserFactories()
	{
	}

	/**
	 * The dialect of the server's MySQL clients.
	 */
	public static DialectSupport getDefault()
	{
		return ParserRegistry.defaultFactory();
	}
}
