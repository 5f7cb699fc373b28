package DortaVio;

/**
 * What a listing of tables asks for: the tables that can be read, written, selected, updated.
 */
public class TableOptions {
	/** Only the tables that can be read. */
	public boolean canRead = false;

	/** The tables that can be written. */
	public boolean canWrite = true;

	/** Only the tables that can be selected from. */
	public boolean canSelect = false;

	/** Only the tables that can be updated. */
	public boolean canUpdate = false;
}
