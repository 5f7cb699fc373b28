package DortaVio;

import java.util.Hashtable;

/**
 * The operations of the driver: the classes of <code>CosmosDbRegistry.classRegistry</code>, looked up
 * by script names such as <code>cosmosdbadoSysTables</code> (which stands for
 * <code>RSSBUS.COSMOSDBADOOPS.SYSTABLES</code>) or <code>coreListIndexes</code>
 * (<code>RSSBUS.COREOPS.LISTINDEXES</code>), and the operations registered on the set.
 */
public class KnownOperations implements OperationSet
{
	private final Hashtable<String, Class> extra = new Hashtable<String, Class>();

	public static KnownOperations create()
	{
		return new KnownOperations();
	}

	/** Registers an operation class under a name (any of the forms {@link #create} accepts). */
	public void register(String opName, Class opClass)
	{
		extra.put(registryKey(opName), opClass);
	}

	/**
	 * The registry key of an operation name: names such as <code>cosmosdbadoSysTables</code>
	 * become <code>RSSBUS.COSMOSDBADOOPS.SYSTABLES</code>; dotted names get the
	 * <code>RSSBUS.</code> prefix when they lack it.
	 */
	public static String registryKey(String opName)
	{
		String name = opName.trim();
		String ops = FunctionNames.toOpsName(name);
		if (ops != null)
			name = ops;
		name = name.toUpperCase();
		if (!name.startsWith("RSSBUS."))
			name = "RSSBUS." + name;
		return name;
	}

	/** The class that holds the driver's registries of operation classes. */
	public static final String REGISTRY_CLASS = "DortaVio.CosmosDbRegistry";

	/**
	 * A class from one of the driver's registries (static Hashtable fields of {@link #REGISTRY_CLASS}),
	 * found by name so that the script engine does not depend on the provider; null when the
	 * registry or the key is missing.
	 */
	private static Class lookup(String registryField, String key) throws SqlException
	{
		Object registry;
		try
		{
			registry = Class.forName(REGISTRY_CLASS).getField(registryField).get(null);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:UnknownOperation", "The operation registry " + registryField + " cannot be read: " + e.getMessage(), e);
		}
		return registry instanceof java.util.Map ? (Class)((java.util.Map)registry).get(key) : null;
	}

	/** The operations of the engine itself, by registry key. */
	private static final Hashtable<String, Class> ENGINE_OPERATIONS = new Hashtable<String, Class>();

	static
	{
		ENGINE_OPERATIONS.put(registryKey("rsbGetInfo"), ScriptInfoOperation.class);
	}

	@Override
	public Command create(String opName) throws SqlException
	{
		if (StringUtils.isNullOrEmpty(opName))
			return null;
		String key = registryKey(opName);
		Class opClass = extra.get(key);
		if (opClass == null)
			opClass = ENGINE_OPERATIONS.get(key);
		if (opClass == null)
			opClass = lookup("classRegistry", key);
		if (opClass == null)
			opClass = lookup("fallbackRegistry", key);
		if (opClass == null)
			return null;
		Object op;
		try
		{
			op = opClass.newInstance();
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:UnknownOperation", "The operation " + opName + " cannot be created: " + e.getMessage(), e);
		}
		if (!(op instanceof Command))
			throw new SqlException("rsb:UnknownOperation", opName + " is not an operation.");
		return (Command)op;
	}
}
