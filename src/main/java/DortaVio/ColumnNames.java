package DortaVio;

/**
 * An object that knows the names of its columns and finds one of them without case.
 */
public interface ColumnNames {

	/** The name of the column as the object has it, or null when it has no such column. */
	String resolveColumn(String name);

	String[] columnNames();
}
