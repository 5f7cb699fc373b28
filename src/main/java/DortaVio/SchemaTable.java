package DortaVio;

/**
 * Where the script (.rsd) of a table or procedure was found: its name, the directory or path it
 * was read from, where it came from (a file, the server, a resource, built-in metadata), its text
 * when it is held in memory, and the kind of object it describes.
 */
public class SchemaTable {
	/** The file name of the script. */
	public String name;
	/** The directory of the script, or null when it is not a file. */
	public String directory;
	/** The full path of the script, or null when it is held in memory. */
	public String path;
	/** The text of the script, when it is held in memory. */
	public String content;
	/** Where the script came from (1 a file or the server, 4 metadata built in memory...). */
	public int source;
	/** The kind of object it describes (2 for a stored procedure). */
	public int kind;

	public SchemaTable() {
	}

	@Override
	public String toString() {
		return this.path != null ? this.path : this.name;
	}
}
