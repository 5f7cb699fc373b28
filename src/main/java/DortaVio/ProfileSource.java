package DortaVio;

import java.util.Hashtable;
import java.util.List;

/**
 * A profile of a connection (Profile, or a Location that names a profile): its settings, the names of
 * the schemas it holds, and how it is written in a connection string.
 */
public interface ProfileSource {

	Hashtable<String, String> getProperties() throws Exception;

	List<String> getNames() throws Exception;

	/** The profile as a connection string gives it: its path, or its file name. */
	String toProfileString(boolean fullyQualified) throws Exception;

	/**
	 * The content of a schema file of the profile (name with its extension, like "Table.rsd"), or null
	 * when the profile has none of that name.
	 */
	String find(String name, boolean caseSensitive) throws Exception;

	void close();
}
