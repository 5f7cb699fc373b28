/*
 * Serves each property name from its own backing PropertyStore. PropertyStoreFactory builds that
 * store from the connection and the credential id mapped to the name, and only on the first read,
 * write or removal. Names absent from the map read as null, and writes or removals of them do
 * nothing. hasProperty consults the map alone and never creates a store.
 */
package DortaVio;

import java.util.HashMap;

class LazyPropertyStore
	implements PropertyStore
{

	LazyPropertyStore(DbConnection connection, HashMap<String, String> propertyToCredUidMap2)
	{
		factory = new PropertyStoreFactory();
		loaded = new HashMap<String, PropertyStore>();
		context = connection;
		propertyToCredUidMap = propertyToCredUidMap2;
	}

	@Override
	public boolean hasProperty(String name)
		throws Exception
	{
		return propertyToCredUidMap.containsKey(name);
	}

	@Override
	public String getProperty(String name)
		throws Exception
	{
		PropertyStore referenced = resolve(name);
		if(referenced != null)
			return referenced.getProperty(name);
		else
			return null;
	}

	@Override
	public void setProperty(String name, String value)
		throws Exception
	{
		PropertyStore referenced = resolve(name);
		if(referenced != null)
			referenced.setProperty(name, value);
	}

	@Override
	public void setIntProperty(String name, int value)
		throws Exception
	{
		PropertyStore referenced = resolve(name);
		if(referenced != null)
			referenced.setIntProperty(name, value);
	}

	@Override
	public void removeProperty(String name)
		throws Exception
	{
		PropertyStore referenced = resolve(name);
		if(referenced != null)
			referenced.removeProperty(name);
	}

	// Creates the backing store for a property on first use and caches it
	private PropertyStore resolve(String name)
		throws Exception
	{
		// The lock is static, so store creation is serialized across all instances. A null store
		// returned by the factory is cached too, and the factory is not asked again.
		synchronized(LOCK)
		{
			if(loaded.containsKey(name))
				return loaded.get(name);
			if(!propertyToCredUidMap.containsKey(name))
				return null;
			PropertyStore referenced = factory.create(context, propertyToCredUidMap.get(name));
			loaded.put(name, referenced);
			return referenced;
		}
	}

	private static final Object LOCK = new Object();
	private DbConnection context;
	private PropertyStoreFactory factory;
	private HashMap<String, PropertyStore> loaded;
	private HashMap<String, String> propertyToCredUidMap;

}
