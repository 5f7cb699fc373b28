package DortaVio;

import java.text.MessageFormat;

/**
 * Fills the {0}, {1}... places of a message with its arguments (single quotes stay as they are).
 */
public class MessageFormatter
{
	public static String format(String pattern, Object... args)
	{
		if (pattern == null || args == null || args.length == 0)
		{
			return pattern;
		}
		return new MessageFormat(pattern.replace("'", "''")).format(args);
	}
}
