package DortaVio;

import java.util.Hashtable;

/**
 * The operations of the driver: the classes of {@link CosmosDbRegistry#classRegistry}, looked up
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

	@Override
	public Command create(String opName) throws SqlException
	{
		if (StringUtils.isNullOrEmpty(opName))
			return null;
		String key = registryKey(opName);
		Class opClass = extra.get(key);
		if (opClass == null)
			opClass = CosmosDbRegistry.classRegistry.get(key);
		if (opClass == null && CosmosDbRegistry.fallbackRegistry != null)
			opClass = CosmosDbRegistry.fallbackRegistry.get(key);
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
