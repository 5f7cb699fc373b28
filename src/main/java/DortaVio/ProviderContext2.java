package DortaVio;

import java.util.Hashtable;

/**
 * A resource obtained here is handed back with release(). That call closes only a dedicated
 * resource.
 */
public interface ProviderContext2 extends MetadataReader {

	/**
	 * Gets the properties (as key-value pairs) for this resource.
	 * 
	 * @return a <code>Hashtable</code> containing the properties
	 */
	public Hashtable getProperties();

	public DialectInfo getConfig();

	/** What is known of this resource: whether it is dedicated to one user and has a SYS_SQLINFO table. */
	public State getState();

	/** Gives the resource back: a dedicated one is closed, a shared one stays open. */
	public void release() throws Exception;

	/** The state of a resource. */
	public static class State {
		/** Whether the resource was created for one user only (not taken from the shared ones). */
		public boolean dedicated;
		/** Whether the data source lists its SQL capabilities in a SYS_SQLINFO table. */
		public boolean hasSqlInfo;
	}

}
