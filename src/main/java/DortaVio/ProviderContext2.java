package DortaVio;

import java.util.Hashtable;

public interface ProviderContext2 extends MetadataReader {

	/**
	 * Gets the properties (as key-value pairs) for this resource.
	 * 
	 * @return a <code>Hashtable</code> containing the properties
	 */
	public Hashtable getProperties();

	public DialectInfo getConfig();

}
