package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Applies the configuration of a statement to a run of the engine: names starting with '@'
 * are run flags (<code>@info</code>, <code>@x-http-method</code>...), other string values are
 * inputs of the script, other values are objects of the run.
 */
public class ConfigFlags
{
	private ConfigFlags()
	{
	}

	public static void apply(ServiceContext context, Hashtable config)
	{
		if (config == null)
			return;
		for (Enumeration e = config.keys(); e.hasMoreElements();)
		{
			String key = String.valueOf(e.nextElement());
			Object value = config.get(key);
			if (key.startsWith("@"))
				context.setConfig(key, value == null ? null : String.valueOf(value));
			else if (value instanceof String)
				context.getParameters().set(key, (String)value);
			else
				context.put(key, value);
		}
	}
}
