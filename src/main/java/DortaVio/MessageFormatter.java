package DortaVio;

import java.text.MessageFormat;

/**
 * Fills the {0}, {1}... places of a message with its arguments. Single quotes stay as they are and
 * numbers are written plainly (no grouping).
 */
public class MessageFormatter
{
	public static String format(String pattern, Object... args)
	{
		if (pattern == null || args == null || args.length == 0)
		{
			return pattern;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			values[i] = args[i] instanceof Number ? String.valueOf(args[i]) : args[i];
		}
		return new MessageFormat(pattern.replace("'", "''")).format(values);
	}
}
