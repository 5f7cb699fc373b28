package DortaVio;

/**
 * Process-wide switches of the script engine, by number (for example 40: shallow clones of the
 * results of iterators, 41: complex scripts). All are on until switched off.
 */
public class EngineOptions
{
	private static final boolean[] options = new boolean[64];

	static
	{
		for (int i = 0; i < options.length; i++)
			options[i] = true;
	}

	private EngineOptions()
	{
	}

	public static synchronized void set(int option, boolean enabled)
	{
		options[option] = enabled;
	}

	public static synchronized boolean get(int option)
	{
		return options[option];
	}
}
