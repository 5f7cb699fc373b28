package DortaVio;

/**
 * A formatter as the script engine lists it, known by its name.
 */
public interface FormatItem
{
	/** The name of the formatter (for example rssbus.formatters.find). */
	String getName();
}
