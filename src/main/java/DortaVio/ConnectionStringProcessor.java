package DortaVio;

import java.util.Hashtable;

/**
 * Splits a connection string ("Name=value;Other='x;y'") into its properties.
 */
final class ConnectionStringProcessor
{
	private ConnectionStringProcessor()
	{
	}

	/**
	 * @param connection the connection string
	 * @return the properties by name, as written; values lose their surrounding quotes
	 */
	static Hashtable<String, String> parse(String connection)
	{
		Hashtable<String, String> props = new Hashtable<String, String>();
		if (connection == null)
		{
			return props;
		}
		for (String part : StringUtils.splitTokens(connection, false, ';', true, true))
		{
			int eq = part.indexOf('=');
			if (eq <= 0)
			{
				continue;
			}
			String name = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			if (value.length() >= 2)
			{
				char q = value.charAt(0);
				if ((q == '\'' || q == '"') && value.charAt(value.length() - 1) == q)
				{
					value = value.substring(1, value.length() - 1);
				}
			}
			if (name.length() > 0)
			{
				props.put(name, value);
			}
		}
		return props;
	}
}
