package DortaVio;

import java.util.Hashtable;

/**
 * The variables of one scope of a session (GLOBAL, SESSION or "@" for user variables), by
 * lower-case name.
 */
final class SessionVariableScope
{
	public static final String TX_ISOLATION = "tx_isolation";
	public static final String CHARACTER_SET_CLIENT = "character_set_client";
	public static final String CHARACTER_SET_RESULTS = "character_set_results";
	public static final String CHARACTER_SET_CONNECTION = "character_set_connection";

	private final String scope;
	private final Hashtable<String, String> values;

	public SessionVariableScope(String scope, Hashtable<String, String> values)
	{
		this.scope = scope;
		this.values = values;
	}

	public String getScope()
	{
		return scope;
	}

	public String get(String name)
	{
		return values.get(key(name));
	}

	public void set(String name, String value)
	{
		values.put(key(name), value == null ? "" : value);
	}

	public boolean has(String name)
	{
		return values.containsKey(key(name));
	}

	private static String key(String name)
	{
		String n = name.trim();
		while (n.startsWith("@"))
		{
			n = n.substring(1);
		}
		return n.toLowerCase();
	}
}
